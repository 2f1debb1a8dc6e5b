/*
 * Stand-in for the bundled licence key reader, which no registry serves: the key formats it reads.
 */
package ralraro_license.javax0.license3j.io

enum class IOFormat {
    BINARY
}
