package com.zalvevik.app713744883.cart

/** The state a [Resource] is in. */
enum class ResourceStatus {
    SUCCESS, ERROR, LOADING, EMPTY
}
