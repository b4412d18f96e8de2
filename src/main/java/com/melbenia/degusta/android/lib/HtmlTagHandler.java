package com.melbenia.degusta.android.lib;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml handler for the list tags: each li starts on its own line with a bullet, and the
 * end of a ul closes the last line. On API 24+ fromHtml handles ul/li itself and never calls this.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private int itemStart = -1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                itemStart = output.length();
            } else {
                if (itemStart >= 0 && itemStart < output.length()) {
                    output.setSpan(new BulletSpan(15), itemStart, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                output.append("\n");
                itemStart = -1;
            }
        } else if (tag.equalsIgnoreCase("ul") && !opening) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
        }
    }
}
