package rpc

/** A call's request headers. */
class RequestHeaders
