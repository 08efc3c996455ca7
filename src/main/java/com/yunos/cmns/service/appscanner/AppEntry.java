package com.yunos.cmns.service.appscanner;

// Change record for one package; type 1 = added, 2 = removed, 4 = part of the full list.
final class AppEntry {
    private String packageName = "";
    private int type = 0;

    AppEntry(int operateType, String packageName) {
        this.type = operateType;
        this.packageName = packageName;
    }

    public final int getType() {
        return this.type;
    }

    public final String getPackageName() {
        return this.packageName;
    }
}
