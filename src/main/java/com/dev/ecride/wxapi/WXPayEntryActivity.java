/*
 * Payment callbacks arrive here and are handled entirely by inherited EntryActivity logic.
 */
package com.dev.ecride.wxapi;

public class WXPayEntryActivity extends EntryActivity {


}
