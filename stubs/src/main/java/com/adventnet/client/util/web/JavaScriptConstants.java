// Stand-in for the maker's web client framework: names shared with the pages' scripts.
package com.adventnet.client.util.web;

public interface JavaScriptConstants {
}
