/*
 * CUSTOM marks servers saved from a whole JSON config, as SplashViewModel saves them.
 */
package com.oblavel.bitbak2024.app.v2ray.dto

enum class EConfigType { CUSTOM }
