/*
 * Declares an abstract AppCompatActivity subclass that adds no members of its own.
 */
package com.tellavio.library.play_media_picker.activity

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
