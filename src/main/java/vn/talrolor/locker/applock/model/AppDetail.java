/*
 * Mutable per-app record holding the install info plus pick and lock flags.
 */
package vn.talrolor.locker.applock.model;

import android.content.pm.ApplicationInfo;

public class AppDetail {
    public ApplicationInfo appinfo;
    public boolean ispick;
    public String apppackage;
    public boolean islock;
}
