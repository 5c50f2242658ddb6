/*
 * Lists the media commands a detected shake can send to playback.
 */
package com.obravik.constance

enum class SHAKE_ACTION {
    NEXT,
    PREVIOUS,
    PLAY_PAUSE
}
