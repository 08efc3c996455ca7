/*
 * Interface that adds no members to ICMNSNativeAPI.
 */
package com.yunos.cmns.service;

import com.yunos.cmns.api.ICMNSNativeAPI;

public interface ICMNSAPI extends ICMNSNativeAPI {

}
