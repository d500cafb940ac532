/*
 * Declares one callback that hands an integer position to its implementer.
 */
package com.branevia.futureclassroom.mvpmodule.resource

interface IResourceNotify {
    fun notify(position: Int)
}
