/*
 * Handles WeChat callbacks exactly as EntryActivity does, adding nothing of its own.
 */
package com.dev.ecride.wxapi;

public class WXEntryActivity extends EntryActivity {


}
