package com.melrovel.recoveryphoto.photobackup.screens

import androidx.appcompat.app.AppCompatActivity

/** One of the app's screens that the bill code opens; what it shows is not part of this code. */
class StartActivity : AppCompatActivity()
