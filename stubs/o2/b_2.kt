// Stand-in for Firebase encoders' EncodingException.
package o2

class b_2(message: String) : RuntimeException(message)
