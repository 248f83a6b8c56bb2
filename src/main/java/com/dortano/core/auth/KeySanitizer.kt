package com.dortano.core.auth

internal object KeySanitizer {
    /**
     * URL을 안전한 Key(키)로 변환합니다.
     * 1. 끝에 있는 슬래시(/) 제거
     * 2. 경로 구분자와 점을 하이픈(-)으로 변경
     */
    private fun toKeySegment(url: String): String {
        return url
            .removeSuffix("/")
            .replace('/', '-')
            .replace('.', '-')
    }

    fun toKey(supabaseUrl: String): String {
        return toKeySegment(supabaseUrl)
    }
}
