/*
 * Declares the model side of the broadcast task-play contract and adds no members.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.server3_5

class BroadcastTaskPlayModel3_5 : BroadcastTaskPlayContract3_5.IBroadcastTaskPlayModel
