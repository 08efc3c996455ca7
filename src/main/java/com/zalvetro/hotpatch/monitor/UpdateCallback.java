package com.zalvetro.hotpatch.monitor;

public interface UpdateCallback {
    public void onUpdate(UpdateInfo updateInfo);
}
