/*
 * Replacement backend, account: a plain sign-in server that keeps the accounts it was sent. Bodies are the
 * AES (default key) of a JSON. identifycode.php (name given by PasswordValidator; the code names none) sends an SMS
 * code and keeps it per phone: the answer is XOR-Base64 JSON {status, flag, code} with the key the caller decodes with
 * (register type 1: responseKey; login 2, forgot password 3, phone binding 4: SECRET_KEY). register.php {userName, pwd}
 * needs a code sent to that phone; answers {flag 1 + rid | 2 taken | 0}. login.php {userName, pwd, type 1 password / 2
 * take over the session / 3 code, aid} answers AES JSON {od, flag 1 ok / 2 unknown / 3 wrong password, vip, nickname,
 * sex, birthday, phoneNum, rid, email, province, city, job}; od 1 when the session is on another device. difflogin.php
 * and difflogin_uid.php {userName, aid} answer {flag 0 no user name / 1 this device / 2 elsewhere / 3 unknown, vip,
 * email}. modifypwd.php {phoneNum, pwd} answers {status, flag 1 / 2 no such phone / 3 same password}. userinfo.php
 * {userName, nickname, sex, birthday, province, city, job} answers {flag}. bindphone.php {userName, phoneNum} and
 * bindemail.php {userName, email} store them on the account; cancelaccount.php {userName, pwd} deletes it when the
 * password matches; each answers {flag 1 | 0}.
 */
package com.galtenor.backend;

import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.model.PayUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AccountEndpoints {
    /** Accounts by user name (the phone number): pwd, rid, vip, session (aid of the signed-in device), profile. */
    public static final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
    /** The last SMS code sent to each phone. */
    public static final Map<String, String> codes = new LinkedHashMap<String, String>();

    private AccountEndpoints() {
    }

    /** Another device signs in to the account (the session moves there). */
    public static synchronized void signInElsewhere(String userName) throws Exception {
        accounts.get(userName).put("session", "another-device");
    }

    static void register() {
        accounts.clear();
        codes.clear();
        Backend.route("/identifycode.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = ask(call);
                String code;
                synchronized (AccountEndpoints.class) {
                    code = String.valueOf(100000 + (codes.size() * 7919 + 4242) % 900000);
                    codes.put(ask.getString("phoneNum"), code);
                }
                String key = ask.optInt("type") == 1 ? UserPrefKeys.responseKey : UserPrefKeys.SECRET_KEY;
                String answer = new JSONObject().put("status", "1").put("flag", "0").put("code", code).toString();
                return Backend.Reply.text(PayUtil.xorBase64Encode(answer, key));
            }
        });
        Backend.route("/register.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = ask(call);
                String name = ask.optString("userName");
                JSONObject answer = new JSONObject();
                synchronized (AccountEndpoints.class) {
                    if (accounts.containsKey(name)) {
                        answer.put("flag", 2);
                    } else if (!codes.containsKey(name) || ask.optString("pwd").isEmpty()) {
                        answer.put("flag", 0);
                    } else {
                        JSONObject account = new JSONObject().put("pwd", ask.getString("pwd"))
                                .put("rid", 1000 + accounts.size() + 1).put("vip", 0).put("phoneNum", name);
                        accounts.put(name, account);
                        answer.put("flag", 1).put("rid", account.getInt("rid"));
                    }
                }
                return Backend.Reply.json(answer.toString());
            }
        });
        Backend.route("/login.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = ask(call);
                JSONObject answer = new JSONObject();
                synchronized (AccountEndpoints.class) {
                    JSONObject account = accounts.get(ask.optString("userName"));
                    int type = ask.optInt("type");
                    String session = account == null ? null : account.optString("session", null);
                    if (account == null) {
                        answer.put("flag", 2);
                    } else if (type == 1 && !account.getString("pwd").equals(ask.optString("pwd"))) {
                        answer.put("flag", 3);
                    } else if (type == 3 && !codes.containsKey(ask.optString("userName"))) {
                        answer.put("flag", 3);
                    } else if (type != 2 && session != null && !session.equals(ask.optString("aid"))) {
                        answer.put("od", 1);
                    } else {
                        account.put("session", ask.optString("aid"));
                        answer = new JSONObject(account.toString()).put("flag", 1);
                        answer.remove("pwd");
                        answer.remove("session");
                    }
                }
                return Backend.Reply.text(AesCrypto.encryptWithDefaultKey(answer.toString()));
            }
        });
        Backend.Endpoint difflogin = new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = ask(call);
                JSONObject answer = new JSONObject();
                synchronized (AccountEndpoints.class) {
                    JSONObject account = accounts.get(ask.optString("userName"));
                    String session = account == null ? null : account.optString("session", null);
                    if (ask.optString("userName").isEmpty()) {
                        answer.put("flag", 0);
                    } else if (account == null) {
                        answer.put("flag", 3);
                    } else {
                        answer.put("flag", session != null && !session.equals(ask.optString("aid")) ? 2 : 1)
                                .put("vip", account.getInt("vip")).put("email", account.optString("email"));
                    }
                }
                return Backend.Reply.json(answer.toString());
            }
        };
        Backend.route("/difflogin.php", difflogin);
        Backend.route("/difflogin_uid.php", difflogin);
        Backend.route("/modifypwd.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = ask(call);
                JSONObject answer = new JSONObject().put("status", "1");
                synchronized (AccountEndpoints.class) {
                    JSONObject account = null;
                    for (JSONObject a : accounts.values()) {
                        if (a.optString("phoneNum").equals(ask.optString("phoneNum"))) {
                            account = a;
                        }
                    }
                    if (account == null) {
                        answer.put("flag", "2");
                    } else if (account.getString("pwd").equals(ask.optString("pwd"))) {
                        answer.put("flag", "3");
                    } else {
                        account.put("pwd", ask.getString("pwd"));
                        answer.put("flag", "1");
                    }
                }
                return Backend.Reply.json(answer.toString());
            }
        });
        Backend.route("/userinfo.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = ask(call);
                synchronized (AccountEndpoints.class) {
                    JSONObject account = accounts.get(ask.optString("userName"));
                    if (account == null) {
                        return Backend.Reply.json("{\"flag\":0}");
                    }
                    for (String field : new String[]{"nickname", "sex", "birthday", "province", "city", "job"}) {
                        account.put(field, ask.opt(field));
                    }
                }
                return Backend.Reply.json("{\"flag\":1}");
            }
        });
        Backend.route("/bindphone.php", bind("phoneNum"));
        Backend.route("/bindemail.php", bind("email"));
        Backend.route("/cancelaccount.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = ask(call);
                synchronized (AccountEndpoints.class) {
                    JSONObject account = accounts.get(ask.optString("userName"));
                    if (account == null || !account.getString("pwd").equals(ask.optString("pwd"))) {
                        return Backend.Reply.json("{\"flag\":0}");
                    }
                    accounts.remove(ask.optString("userName"));
                }
                return Backend.Reply.json("{\"flag\":1}");
            }
        });
    }

    /** bindphone.php, bindemail.php: the field sent is stored on the account. */
    private static Backend.Endpoint bind(final String field) {
        return new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = ask(call);
                synchronized (AccountEndpoints.class) {
                    JSONObject account = accounts.get(ask.optString("userName"));
                    if (account == null || ask.optString(field).isEmpty()) {
                        return Backend.Reply.json("{\"flag\":0}");
                    }
                    account.put(field, ask.getString(field));
                }
                return Backend.Reply.json("{\"flag\":1}");
            }
        };
    }

    private static JSONObject ask(Backend.Call call) throws Exception {
        return new JSONObject(AesCrypto.decrypt(call.body, UserPrefKeys.AES_KEY));
    }
}
