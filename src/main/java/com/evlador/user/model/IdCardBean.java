/*
 * Maps the OCR JSON reply by field name, which is why the nested fields carry the Chinese keys as
 * their names. A key missing from the reply leaves its getter returning null.
 */
package com.evlador.user.model;

/**
 * ID card read by the OCR service: {"words_result": {"姓名": {"words"}, "公民身份号码": {"words"}}}.
 */
public class IdCardBean {
    private WordsResultBean words_result;

    public WordsResultBean getWords_result() {
        return words_result;
    }

    public static class WordsResultBean {
        private WordsBean 姓名;
        private WordsBean 公民身份号码;

        public WordsBean get姓名() {
            return 姓名;
        }

        public WordsBean get公民身份号码() {
            return 公民身份号码;
        }
    }

    public static class WordsBean {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
