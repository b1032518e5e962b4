/*
 * Pairs a gift name with a count; as a data class, two gifts are equal only when both values
 * match.
 */
package com.tellavio.socialfake.tikjoke.model

data class Gift(val name: String, val count: Int)
