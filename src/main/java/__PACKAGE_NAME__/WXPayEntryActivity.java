/*
 * Inherits all WeChat callback handling from EntryActivity without changing it.
 */
package __PACKAGE_NAME__;

import com.dev.ecride.wxapi.EntryActivity;

public class WXPayEntryActivity extends EntryActivity {


}
