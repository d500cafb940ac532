package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean

/**
 * @Description: 音乐播放完成
 *
 */
class MusicPlayCompleted
