package com.melrovel.recoveryphoto.photobackup.ids

import com.melrovel.recoveryphoto.photobackup.R

/** The ids of the views that SubActivity reads in activity_main_sub. */
object ViewIds {
    val imgCancel = R.id.imgCancel
    val lnFree3DayTrue = R.id.lnFree3DayTrue
    val lnSubFalse = R.id.lnSubFalse
    val imgFreeCheck = R.id.imgFreeCheck
    val imgSubCheck = R.id.imgSubCheck
    val btnStart = R.id.btnStart
    val ctD = R.id.ctD
    val diamond = R.id.diamond
    val ctFree = R.id.ctFree
    val btnExit = R.id.btnExit
    val ctMainSub = R.id.ctMainSub
    val ctMainSub2 = R.id.ctMainSub2
    val txtLink = R.id.txtLink
    val imgTrialMain2 = R.id.imgTrialMain2
}
