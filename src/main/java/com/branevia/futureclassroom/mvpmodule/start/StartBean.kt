/*
 * Resource ids for one welcome page: image, title and description.
 */
package com.branevia.futureclassroom.mvpmodule.start

class StartBean(var imgRes: Int, var titleRes: Int, var descriptionRes: Int)
