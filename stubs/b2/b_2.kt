// Stand-in for Firebase App Check's InteropAppCheckTokenProvider.
package b2

interface b_2
