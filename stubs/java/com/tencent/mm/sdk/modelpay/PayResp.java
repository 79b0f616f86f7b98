/* Stand-in for the WeChat SDK (sign-in and WeChat Pay), services that can't be had here. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
