package com.oblavel.bitbak2024.app.ui.home

import androidx.appcompat.app.AppCompatActivity

/** The home screen, a screen of another part of the app; the splash opens it. */
class MainActivity : AppCompatActivity()
