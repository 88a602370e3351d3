package com.oblavel.bitbak2024.app.ui.smartsplash

import androidx.appcompat.app.AppCompatActivity

/** The smart-server splash, a screen of another part of the app; the splash opens it. */
class SecondSplashActivity : AppCompatActivity()
