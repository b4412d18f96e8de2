package com.melbenia.degusta.android.model;

/**
 * Common base of the deep-link payloads (LinkOpen*). It carries no data of its own.
 */
public class LinkBranch {
}
