package com.privetro.easyclean.entity

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

// type: 0 apk file, 1 app cache (cleaned by package), 2 download, 3 log or temp file
class ChildItem(
    var packageName: String?,
    var applicationName: String?,
    var applicationIcon: Drawable?,
    var cacheSize: Long,
    var type: Int,
    var path: String?,
    var isCheck: Boolean
)

/**
 * JunkActivity fills mTotal with the children's summed cacheSize. It sets isCheck only when every
 * child is checked.
 */
class GroupListItem(
    var mTitle: String?,
    var mTotal: Long,
    var isCheck: Boolean,
    var mChildItem: MutableList<ChildItem>?
)

class TaskInfo(var packageName: String, var appinfo: ApplicationInfo?)

// Packages that a boost leaves running, saved as JSON under "list app skip".
class LstPkgNameTaskInfo(var lst: MutableList<String>?)
