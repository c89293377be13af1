package com.gensee.view.beauty;

/**
 * The preview view inside GSLocalVideoView (GSTextureView or GSGlSurfaceView).
 */
interface IGSLocalVideoViewImp {
}
