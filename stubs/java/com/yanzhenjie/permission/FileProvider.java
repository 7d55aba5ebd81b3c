package com.yanzhenjie.permission;

/** Stand-in for AndPermission's FileProvider (served only for AndroidX): shares APKs with the installer. */
public class FileProvider extends android.support.v4.content.FileProvider {
}
