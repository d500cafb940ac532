/*
 * Wraps a list of ResourceBean items in one mutable, replaceable field.
 */
package com.branevia.futureclassroom.event

import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean

class UpdateOpenEvent(var list: List<ResourceBean>)
