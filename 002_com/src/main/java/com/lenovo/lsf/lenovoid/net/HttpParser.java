/*
 * Turns HTTP response bodies from account and login services into the values callers need: ticket
 * strings joined with colons, error codes, status text, LoginResultInfo or OneKeyInfo objects, and
 * lookup maps. The response-based parsers read the whole entity into a String with EntityUtils and
 * wrap it in a StringReader. The Reader-based parsers take their input directly. In both cases the
 * XML is walked with a namespace-aware XmlPullParser from a fresh factory until END_DOCUMENT, and
 * tag names are matched without regard to case; one method reads JSON instead. The static methods
 * share no state. Failures are caught inside each method and become null, a fixed error string, or
 * whatever partial result was built.
 */
package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.OneKeyInfo;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpParser {
    /**
     * Used only by the JSON parser's debug log.
     */
    private static final String TAG = "HttpParser";

    /**
     * Private so the class is used only through its static methods.
     */
    private HttpParser() {
    }

    /**
     * Reads the first TicketInfo block and returns value:ttl:userid:name, or null when Value, TTL
     * or Userid is missing or parsing fails. For example, Value abc, TTL 3600, Userid 42 and
     * Username bob give abc:3600:42:bob.
     */
    public static String parseTgtData(HttpResponse resp) {
        String tgt = null;
        String userId = null;
        String ttl = null;
        String username = null;
        String primaryName = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();

            // The entity is read fully into memory before parsing, which consumes a non-repeatable
            // response body, so the same response cannot then be handed to another parser here.
            String retVal = EntityUtils.toString(resp.getEntity());
            StringReader sr = new StringReader(retVal);
            xmlParser.setInput(sr);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                if (evtType == XmlPullParser.START_TAG) {
                    String tagName = xmlParser.getName();
                    // Only a TicketInfo start tag opens the inner loop; Value or TTL tags outside
                    // that block are ignored.
                    if (tagName.equalsIgnoreCase("TicketInfo")) {
                        evtType = xmlParser.next();

                        // Runs until the TicketInfo end tag. After nextText the parser sits on the
                        // child's end tag while evtType still holds START_TAG, so the next() at
                        // the bottom simply steps past that end tag.
                        while (true) {
                            if (evtType == XmlPullParser.START_TAG) {
                                String curTagName = xmlParser.getName();

                                if (curTagName.equalsIgnoreCase("Value"))
                                    tgt = xmlParser.nextText();
                                else if (curTagName.equalsIgnoreCase("TTL"))
                                    ttl = xmlParser.nextText();
                                else if (curTagName.equalsIgnoreCase("Userid"))
                                    userId = xmlParser.nextText();
                                else if (curTagName.equalsIgnoreCase("Username"))
                                    username = xmlParser.nextText();
                                else if (curTagName.equalsIgnoreCase("PrimaryName"))
                                    primaryName = xmlParser.nextText();
                            } else if (evtType == XmlPullParser.END_TAG) {
                                String curTagName = xmlParser.getName();
                                if (curTagName.equalsIgnoreCase("TicketInfo"))
                                    break;
                            }

                            evtType = xmlParser.next();
                        }

                        // Leaving the outer loop here means a second TicketInfo block is never
                        // read.
                        break;
                    }
                }
                evtType = xmlParser.next();
            }

        } catch (Exception e) {
            // Fields read before the failure are dropped; the caller only sees null.
            e.printStackTrace();
            return null;
        }

        // Value, TTL and Userid are required; Username and PrimaryName are not.
        if (tgt == null || ttl == null || userId == null) {
            return null;
        }

        // Username is preferred for the fourth field, and PrimaryName is used only when no
        // Username element was seen.
        if (username == null) {
            return tgt + ":" + ttl + ":" + userId + ":" + primaryName;
        }
        return tgt + ":" + ttl + ":" + userId + ":" + username;
    }

    /**
     * Looks for Value, TTL, Userid and Username anywhere in the document, not only inside
     * TicketInfo. It returns them joined with colons once the LoginResponse end tag is reached.
     * Without that end tag, the loop runs to END_DOCUMENT and the method returns null even if
     * every field was found.
     */
    public static String parse_61_phonebinding_TgtData(HttpResponse resp) {
        String tgt = null;
        String userId = null;
        String ttl = null;
        String username = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            String retVal = EntityUtils.toString(resp.getEntity());
            StringReader sr = new StringReader(retVal);
            xmlParser.setInput(sr);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                if (evtType == XmlPullParser.START_TAG) {
                    // These are independent ifs, not else-if. After nextText the parser is on the
                    // matched element's end tag, which has the same name, so the later checks on
                    // the same pass cannot match.
                    if (xmlParser.getName().equalsIgnoreCase("Value"))
                        tgt = xmlParser.nextText();
                    if (xmlParser.getName().equalsIgnoreCase("TTL"))
                        ttl = xmlParser.nextText();
                    if (xmlParser.getName().equalsIgnoreCase("Userid"))
                        userId = xmlParser.nextText();
                    if (xmlParser.getName().equalsIgnoreCase("Username"))
                        username = xmlParser.nextText();
                }
                // When a field was just read, evtType still holds START_TAG, so this fires only on
                // an end tag reached through next().
                if (evtType == XmlPullParser.END_TAG) {
                    if (xmlParser.getName().equalsIgnoreCase("LoginResponse")) {

                        if (tgt == null || ttl == null || userId == null)
                            return null;
                        // Username is not required, so when it is absent the fourth part is the
                        // text null.
                        return tgt + ":" + ttl + ":" + userId + ":" + username;

                    }

                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        return null;

    }

    /**
     * JSON variant that reads tgt, ttl, uid and userName from a top-level object. optString gives
     * an empty string for an absent key, so TextUtils.isEmpty rejects both missing and empty
     * values. userName is not checked, so tgt a, ttl 60, uid 7 without userName gives a:60:7: with
     * an empty last part.
     */
    public static String parseApi68TgtData(HttpResponse resp) {
        try {
            String retVa = EntityUtils.toString(resp.getEntity());
            JSONObject jsonObject = new JSONObject(retVa);

            String tgt = jsonObject.optString("tgt");
            String ttl = jsonObject.optString("ttl");
            String userId = jsonObject.optString("uid");
            String accountName = jsonObject.optString("userName");
            if (TextUtils.isEmpty(tgt) || TextUtils.isEmpty(ttl) || TextUtils.isEmpty(userId)) {
                return null;
            } else {
                return tgt + ":" + ttl + ":" + userId + ":" + accountName;
            }
        } catch (Exception e) {
            // Failures are logged through LenovoLog under TAG rather than printed, then fall
            // through to the null return.
            LenovoLog.debugTagged(TAG, e.toString());
        }
        return null;
    }

    /**
     * Same walk as parseTgtData but keeps only Value, TTL and Userid. It returns tgt:ttl:userid,
     * for example abc:3600:42, or null when any of them is missing or parsing fails.
     */
    public static String parseNewTgtData(HttpResponse resp) {
        String tgt = null;
        String userId = null;
        String ttl = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();

            String retVal = EntityUtils.toString(resp.getEntity());
            StringReader sr = new StringReader(retVal);
            xmlParser.setInput(sr);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                if (evtType == XmlPullParser.START_TAG) {
                    String tagName = xmlParser.getName();
                    if (tagName.equalsIgnoreCase("TicketInfo")) {
                        evtType = xmlParser.next();

                        while (true) {

                            if (evtType == XmlPullParser.START_TAG) {
                                String curTagName = xmlParser.getName();

                                if (curTagName.equalsIgnoreCase("Value"))
                                    tgt = xmlParser.nextText();
                                else if (curTagName.equalsIgnoreCase("TTL"))
                                    ttl = xmlParser.nextText();
                                else if (curTagName.equalsIgnoreCase("Userid"))
                                    userId = xmlParser.nextText();

                            } else if (evtType == XmlPullParser.END_TAG) {
                                String curTagName = xmlParser.getName();
                                if (curTagName.equalsIgnoreCase("TicketInfo"))
                                    break;
                            }

                            evtType = xmlParser.next();
                        }
                        // Stops after the first TicketInfo block, as in parseTgtData.
                        break;
                    }
                }
                evtType = xmlParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (tgt == null || ttl == null || userId == null)
            return null;
        return tgt + ":" + ttl + ":" + userId;
    }

    /**
     * Reads the body and delegates to the Reader overload. This catch covers only reading the
     * entity, because the overload catches its own parse errors. In that case the method returns
     * USS-0200, which differs from the USS-0x0200 the overload returns when no service ticket is
     * found.
     */
    public static String parseSTData(HttpResponse resp) {
        String stData = null;
        try {
            stData = parseSTData(new StringReader(EntityUtils.toString(resp.getEntity())));
        } catch (Exception e) {
            e.printStackTrace();
            return "USS-0200";
        }
        return stData;
    }

    /**
     * Scans every TicketInfo block, not only the first, and sorts each one by its Name. lpsst or
     * lpsust becomes the service ticket and lpstgt becomes the granting ticket, each stored as
     * value:ttl. The result is the service part followed by the granting part, so blocks
     * lpsst/A/60 and lpstgt/B/90 give A:60:B:90.
     */
    public static String parseSTData(Reader xmlReader) {
        String name = null;
        String value = null;
        String ttl = null;
        String lpstgt = null;
        String lpsst = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();

            xmlParser.setInput(xmlReader);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                if (evtType == XmlPullParser.START_TAG) {
                    String tagName = xmlParser.getName();
                    if (tagName.equalsIgnoreCase("TicketInfo")) {
                        evtType = xmlParser.next();

                        while (true) {
                            if (evtType == XmlPullParser.START_TAG) {
                                String curTagName = xmlParser.getName();

                                if (curTagName.equalsIgnoreCase("Name"))
                                    name = xmlParser.nextText();
                                else if (curTagName.equalsIgnoreCase("Value"))
                                    value = xmlParser.nextText();
                                else if (curTagName.equalsIgnoreCase("TTL"))
                                    ttl = xmlParser.nextText();
                            } else if (evtType == XmlPullParser.END_TAG) {
                                String curTagName = xmlParser.getName();
                                if (curTagName.equalsIgnoreCase("TicketInfo")) {
                                    // A block lacking Name, Value or TTL ends the inner loop
                                    // without storing anything, and the outer loop carries on to
                                    // later blocks.
                                    if (name == null || value == null || ttl == null)
                                        break;

                                    // Only lpsst is matched ignoring case; lpsust and lpstgt must
                                    // match exactly. When both lpsst and lpsust blocks appear, the
                                    // later block's value is kept.
                                    if (name.equalsIgnoreCase("lpsst"))
                                        lpsst = value + ":" + ttl;
                                    else if (name.equals("lpsust"))
                                        lpsst = value + ":" + ttl;
                                    else if (name.equals("lpstgt"))
                                        lpstgt = value + ":" + ttl;
                                    // Unlike parseTgtData, the outer loop is not left here, so
                                    // later TicketInfo blocks are still read.
                                    break;
                                }
                            }

                            evtType = xmlParser.next();
                        }
                    }
                }
                evtType = xmlParser.next();
            }

        } catch (Exception e) {
            // Errors are only printed; the result is still built from the blocks read before the
            // failure.
            e.printStackTrace();
        }
        // Success depends only on the service ticket. A missing lpstgt still gives a result, whose
        // last part is then the text null.
        if (lpsst == null) {
            return "USS-0x0200";
        }

        return lpsst + ":" + lpstgt;
    }

    /**
     * Returns null when the entity cannot be read, otherwise whatever the Reader overload returns.
     */
    public static String parseError(HttpResponse resp) {
        String errInfo = null;
        try {
            errInfo = parseError(new StringReader(EntityUtils.toString(resp.getEntity())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errInfo;
    }

    /**
     * Builds an error string from Code and url elements anywhere in the document, returning null
     * on a parse failure. A non-empty url is appended after a # to the code read so far, and a
     * later Code replaces the whole string. Code E1 then url x gives E1#x, while url x then Code
     * E1 gives just E1.
     */
    public static String parseError(Reader xmlReader) {
        String code = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();

            xmlParser.setInput(xmlReader);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                if (evtType == XmlPullParser.START_TAG) {
                    if (xmlParser.getName().equalsIgnoreCase("Code")) {
                        code = xmlParser.nextText();
                    } else {
                        if (xmlParser.getName().equalsIgnoreCase("url")) {
                            String url = xmlParser.nextText();
                            // An empty url element adds nothing.
                            if (url != null && !"".equalsIgnoreCase(url))
                                code += "#" + url;
                        }
                    }
                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return code;
    }

    /**
     * Returns the text of the first status element anywhere in the document, or null when there is
     * none or parsing fails.
     */
    public static String parseVerificationData(HttpResponse resp) {
        String retval = null;
        String retString, newString;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            retString = EntityUtils.toString(resp.getEntity());
            StringReader sr = new StringReader(retString);
            xmlParser.setInput(sr);
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but it is only used inside the START_TAG
                // case.
                String tagName = xmlParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("status")) {
                            newString = xmlParser.nextText();
                            return newString;
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {

            e.printStackTrace();
            return retval;
        }
        return retval;
    }

    /**
     * Fills a new LoginResultInfo from the first TicketInfo block's Value, TTL, Userid and
     * Username. The same object is returned on success and on failure, so the result is never
     * null. After an exception it holds only the fields set before the failure, and callers tell
     * success apart by its contents.
     */
    public static LoginResultInfo parseSsoThirdLoginTgtData(HttpResponse resp) {
        LoginResultInfo thirdLoginInf = new LoginResultInfo();
        String retVal = null;
        try {
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            retVal = EntityUtils.toString(resp.getEntity());

            StringReader sr = new StringReader(retVal);
            xmlParser.setInput(sr);

            int evtType = xmlParser.getEventType();

            while (evtType != XmlPullParser.END_DOCUMENT) {
                if (evtType == XmlPullParser.START_TAG) {
                    String tagName = xmlParser.getName();
                    if (tagName.equalsIgnoreCase("TicketInfo")) {
                        evtType = xmlParser.next();

                        while (true) {

                            if (evtType == XmlPullParser.START_TAG) {
                                // Independent ifs as in parse_61_phonebinding_TgtData; after
                                // nextText the current name is the same element's end tag, so at
                                // most one setter runs per event.
                                if (xmlParser.getName().equalsIgnoreCase("Value"))
                                    thirdLoginInf.setTgtData(xmlParser.nextText());
                                if (xmlParser.getName().equalsIgnoreCase("TTL"))
                                    thirdLoginInf.setTtl(xmlParser.nextText());
                                if (xmlParser.getName().equalsIgnoreCase("Userid"))
                                    thirdLoginInf.setUserId(xmlParser.nextText());
                                if (xmlParser.getName().equalsIgnoreCase("Username"))
                                    thirdLoginInf.setUsername(xmlParser.nextText());
                            }
                            if (evtType == XmlPullParser.END_TAG
                                    && xmlParser.getName().equalsIgnoreCase("TicketInfo"))
                                break;
                            evtType = xmlParser.next();
                        }
                        // Only the first TicketInfo block is read.
                        break;
                    }
                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return thirdLoginInf;
        }
        return thirdLoginInf;
    }

    /**
     * Reads a fault response into a new LoginResultInfo, taking tags wherever they appear. Code
     * goes to the result data, Detail or UserName to the username, and screenName and profileUrl
     * to their own fields. When both Detail and UserName occur, the later one is kept. The result
     * is never null, even after an exception.
     */
    public static LoginResultInfo parseSsoThirdLoginFault(HttpResponse resp) {
        LoginResultInfo thirdLoginInf = new LoginResultInfo();
        String retVal = null;
        try {
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            retVal = EntityUtils.toString(resp.getEntity());
            StringReader sr = new StringReader(retVal);
            xmlParser.setInput(sr);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                if (evtType == XmlPullParser.START_TAG) {
                    if (xmlParser.getName().equalsIgnoreCase("Code")) {
                        thirdLoginInf.setResultData(xmlParser.nextText());
                    } else if (xmlParser.getName().equalsIgnoreCase("Detail")
                            || xmlParser.getName().equalsIgnoreCase("UserName")) {
                        thirdLoginInf.setUsername(xmlParser.nextText());
                    } else if (xmlParser.getName().equalsIgnoreCase("screenName")) {
                        thirdLoginInf.setScreenName(xmlParser.nextText());
                    } else if (xmlParser.getName().equalsIgnoreCase("profileUrl")) {
                        thirdLoginInf.setProfileUrl(xmlParser.nextText());
                    }
                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return thirdLoginInf;
        }
        return thirdLoginInf;
    }

    /**
     * Collects username, noword, status and flag anywhere in the document and joins them as
     * username:noword:status:flag. Only status is required: a non-empty status with every other
     * tag absent gives null:null:ok:null for status ok. An empty or missing status gives null.
     */
    public static String parseOneKeyRegisterResult(HttpResponse resp) {
        String status = null;

        String username = null;
        String noword = null;
        String flag = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();

            String retVal = EntityUtils.toString(resp.getEntity());
            StringReader sr = new StringReader(retVal);
            xmlParser.setInput(sr);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlParser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("username")) {
                            username = xmlParser.nextText();
                        } else if (tagName.equalsIgnoreCase("noword")) {
                            noword = xmlParser.nextText();
                        } else if (tagName.equalsIgnoreCase("status")) {
                            status = xmlParser.nextText();
                        } else if (tagName.equalsIgnoreCase("flag")) {
                            flag = xmlParser.nextText();
                        }
                        break;

                }
                evtType = xmlParser.next();
            }

        } catch (Exception e) {
            // The method does not return here, so fields read before the failure still decide the
            // result below.
            e.printStackTrace();
        }

        if (status != null && !status.equals("")) {
            return username + ":" + noword + ":" + status + ":" + flag;
        }
        return null;

    }

    /**
     * Gathers k, ttl, body and every from and to element into a OneKeyInfo. from and to texts are
     * appended in document order, so repeated elements build lists. Repeated k, ttl or body
     * elements keep only the last value.
     */
    public static OneKeyInfo parseOneKeyRegisterData(HttpResponse resp) {
        OneKeyInfo oneKeyInfo = null;

        String k = null;
        String ttl = null;
        List<String> froms = new ArrayList<String>();
        List<String> tos = new ArrayList<String>();
        String body = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();

            String retVal = EntityUtils.toString(resp.getEntity());
            StringReader sr = new StringReader(retVal);
            xmlParser.setInput(sr);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlParser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("k")) {
                            k = xmlParser.nextText();
                        } else if (tagName.equalsIgnoreCase("ttl")) {
                            ttl = xmlParser.nextText();
                        } else if (tagName.equalsIgnoreCase("from")) {
                            froms.add(xmlParser.nextText());
                        } else if (tagName.equalsIgnoreCase("to")) {
                            tos.add(xmlParser.nextText());
                        } else if (tagName.equalsIgnoreCase("body")) {
                            body = xmlParser.nextText();
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
            // The object is created only after the whole document has been walked, so any
            // exception leaves oneKeyInfo null and null is returned.
            oneKeyInfo = new OneKeyInfo();
            oneKeyInfo.queryMessage = k;
            oneKeyInfo.invalidTime = ttl;
            oneKeyInfo.numberFromList = froms;
            oneKeyInfo.numberSendList = tos;
            oneKeyInfo.sendBody = body;
        } catch (Exception e) {
            e.printStackTrace();
            return oneKeyInfo;
        }

        return oneKeyInfo;
    }

    /**
     * Builds a country-to-id map from repeated entries. id and country values are remembered as
     * their tags pass, and an entry is stored only when a lang start tag arrives, so each entry
     * must give id and country before lang. For id 86, country CN and then lang, the map gets CN
     * mapped to 86. A later entry with the same country replaces the earlier id.
     */
    public static Map<String, String> parseGetCountryResult(Reader xmlReader) {
        Map<String, String> countryMap = new HashMap<String, String>();

        String country = null;
        String id = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(xmlReader);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlParser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("id")) {
                            id = xmlParser.nextText();
                        } else if (tagName.equalsIgnoreCase("country")) {
                            country = xmlParser.nextText();
                        } else if (tagName.equalsIgnoreCase("lang")) {
                            // An entry without its own id or country here stores the value kept
                            // from the previous entry.
                            countryMap.put(country, id);
                        }
                        break;
                }
                evtType = xmlParser.next();
            }

        } catch (Exception e) {
            // The map built before the failure is still returned, so an empty map can mean a bad
            // document as well as no entries.
            e.printStackTrace();
        }

        return countryMap;
    }


    /**
     * Maps each onepid entry's pid to its pidalias by position, not by search. The event right
     * after the onepid start tag must be the pid start tag, and the event right after pid's end
     * tag must be the pidalias start tag.
     */
    public static Map<String, String> parseGetPidAliasResult(Reader xmlReader) {
        Map<String, String> map = new HashMap<String, String>();
        String tagName = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(xmlReader);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                tagName = xmlParser.getName();
                if (evtType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("onepid")) {
                    // A whitespace text event here has a null name, so the equalsIgnoreCase call
                    // below throws. That ends the walk and leaves only the entries stored so far.
                    xmlParser.next();
                    tagName = xmlParser.getName();
                    String pid = null;
                    String pidalias = null;
                    if (tagName.equalsIgnoreCase("pid")) {
                        pid = xmlParser.nextText();
                    }
                    // nextText left the parser on pid's end tag, so one next() reaches the
                    // following event.
                    xmlParser.next();
                    tagName = xmlParser.getName();
                    if (tagName.equalsIgnoreCase("pidalias")) {
                        pidalias = xmlParser.nextText();
                    }

                    // A child not found where expected is stored as null on its side of the entry.
                    map.put(pid, pidalias);

                }
                evtType = xmlParser.next();
            }

        } catch (Exception e) {
            // Entries stored before the failure are kept in the returned map.
            e.printStackTrace();
        }

        return map;
    }

}
