// Stand-in for the Baidu OCR SDK's bank card answer; Gson fills it from the photo's JSON.
package com.baidu.ocr.sdk.model;

public class BankCardResult {
    public enum BankCardType { Unknown, Debit, Credit }

    private String bankCardNumber;
    private String bankName;
    private BankCardType bankCardType;

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    // A missing or unknown type in the photo reads as Unknown.
    public BankCardType getBankCardType() {
        return bankCardType == null ? BankCardType.Unknown : bankCardType;
    }
}
