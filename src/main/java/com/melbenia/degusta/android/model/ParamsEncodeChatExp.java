package com.melbenia.degusta.android.model;

/**
 * Parameters of a chat deep link, sent base64url-encoded: exp is the experience id and com the
 * purchase id.
 */
public class ParamsEncodeChatExp {
    int exp;
    int com;

    public int getExp() {
        return exp;
    }

    public int getCom() {
        return com;
    }
}
