/* Stand-in for the security library's signing request (see SecurityGuardManager). */
package com.alibaba.wireless.security.open;

import java.util.HashMap;

public class SecurityGuardParamContext {
    public String appKey;
    public HashMap<String, String> paramMap;
    public int requestType;
}
