/*
 * Holds one mutable integer skin value and has an empty class body.
 */
package com.branevia.futureclassroom.event

class SkinChangeEvent(var skin: Int) {

}
