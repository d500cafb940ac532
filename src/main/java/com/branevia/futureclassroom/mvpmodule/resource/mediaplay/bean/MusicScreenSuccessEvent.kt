/*
 * EventBus payload for cast state: true when casting started, false when it stopped.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean

class MusicScreenSuccessEvent(var isSuccess: Boolean)
