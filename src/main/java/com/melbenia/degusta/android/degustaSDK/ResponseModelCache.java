/*
 * Pairs a stored response body, kept as JSON text, with an expiry time held as a long; nothing
 * here compares that time to the clock.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ResponseModelCache
{
    String response_json;
    long expire_time;

    public String getResponse_json()
    {
        return response_json;
    }

    public void setResponse_json(String response_json)
    {
        this.response_json = response_json;
    }

    public long getExpire_time()
    {
        return expire_time;
    }

    public void setExpire_time(long expire_time)
    {
        this.expire_time = expire_time;
    }
}
