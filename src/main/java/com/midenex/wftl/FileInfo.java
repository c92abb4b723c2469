package com.midenex.wftl;

/**
 * Named only in JniIntf's native signatures; nothing in the app reads or fills it.
 */
public class FileInfo {
}
