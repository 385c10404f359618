package com.quavetra.libstar.utils;

import org.apache.commons.codec.binary.Base64;

/**
 * Class : StarUtils
 * Description : Quavetra application 에서 공통으로 사용하는 함수들을 모음
 */
public class StarUtils {
    private static String TAG = "StarUtils";

    /**
     * 동영상 URL 을 가져온다.
     * @param baseStr Media float url
     * @return VOD url
     */
    public static String getVodUrl(String baseStr) {
        // 끝에서 4, 7, 10 번째 문자를 제거함
        char[] st1buffer = new char[baseStr.length()];
        String st1Text = baseStr;
        int buffIdx = 0;
        int i;

        // Drops the 4th, 7th and 10th characters from the end; for a 12-character input, indexes
        // 8, 5 and 2 are skipped. The buffer keeps its full length, so the unused tail stays as
        // NUL characters until trim() removes them.
        for (i=0;i<st1Text.length();i++) {
            if (i == (st1Text.length()-1-3) ||
                    i == (st1Text.length()-1-6) ||
                    i == (st1Text.length()-1-9))
                continue;

            st1buffer[buffIdx] = st1Text.charAt(i);
            buffIdx++;
        }

        // trim() removes the trailing NUL characters left in the buffer by the skipped positions.
        String st1ResultText = String.valueOf(st1buffer).trim();

        // 1차 Base64 Decode
        String st1BaseText = new String(Base64.decodeBase64(st1ResultText.getBytes()));

        char[] st2buffer = new char[st1BaseText.length()];
        buffIdx = 0;

        // Drops the characters at indexes 3, 6 and 9 of the first decode; on a decode shorter than
        // 10 characters only the indexes that exist are skipped.
        for (i = 0; i < st1BaseText.length(); i++) {
            // 앞에서 3, 6, 9 번 인덱스의 문자를 제거한다.
            if (i == 3 ||
                    i == 6 ||
                    i == 9)
                continue;

            st2buffer[buffIdx] = st1BaseText.charAt(i);
            buffIdx++;
        }

        // 2차 Base64 Decode
        String st2ResultText = String.valueOf(st2buffer).trim();
        String st2BaseText = new String(Base64.decodeBase64(st2ResultText.getBytes()));

        return st2BaseText;
    }
}
