package com.zalvevik.app713744883.cart

/**
 * A generic class that contains data and status about loading this data.
 **/
data class Resource<T>(val status: ResourceStatus, val data: T, val message: String?) {

    companion object {


        /**
         * success defaults message to "", while loading and empty always carry null.
         */
        fun <T> success(data: T, message: String? = ""): Resource<T> = Resource(ResourceStatus.SUCCESS, data, message)

        fun <T> error(data: T, message: String?): Resource<T> = Resource(ResourceStatus.ERROR, data, message)

        fun <T> loading(data: T): Resource<T> = Resource(ResourceStatus.LOADING, data, null)

        fun <T> empty(data: T): Resource<T> =Resource(ResourceStatus.EMPTY, data, null)
    }
}
