/*
 * Holds a simpler search request with query, search type, sort, limit and offset. It sets up the
 * same fixed device name and type and the same fresh HighlightComment as ParamsSearchFilters.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsSearchRelevance
{
    String device_name;
    String device_type;
    String search_type;
    String q;
    String sort;
    HighlightComment highlight;
    int limit;
    int offset;

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * offset is not a constructor argument and stays 0 until setOffset is called.
     */
    public ParamsSearchRelevance(String search_type, String q, String sort, int limit)
    {
        this.search_type = search_type;
        this.q = q;
        this.sort = sort;
        this.limit = limit;
        this.highlight = new HighlightComment();
        device_name = "ANDROID";
        device_type = "movil";
    }

    /**
     * Returns "restaurants", and stores it, when search_type was passed or set as null.
     */
    public String getSearch_type()
    {
        if (search_type == null)
        {
            search_type = "restaurants";
        }
        return search_type;
    }

    public void setSearch_type(String search_type)
    {
        this.search_type = search_type;
    }

    public String getQ()
    {
        return q;
    }

    public void setQ(String q)
    {
        this.q = q;
    }

    public String getSort()
    {
        return sort;
    }

    public void setSort(String sort)
    {
        this.sort = sort;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }
}
