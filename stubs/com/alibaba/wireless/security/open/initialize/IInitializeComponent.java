/* Stand-in for the security library's initializer (see SecurityGuardManager). */
package com.alibaba.wireless.security.open.initialize;

import android.content.Context;

public interface IInitializeComponent {
    void initialize(Context context);
}
