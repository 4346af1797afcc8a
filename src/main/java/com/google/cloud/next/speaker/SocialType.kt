/*
 * Lists the social networks a speaker link can belong to.
 */
package com.google.cloud.next.speaker

enum class SocialType {
    FACEBOOK,
    TWITTER,
    LINKEDIN,
}
