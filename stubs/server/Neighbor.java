/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): the neighbours' feed, posts, comments and forums (neighbor/).
 * Tables: tweets {id, userid, text, images, create_time}, tweet_replies {id, tweetid, userid, content, referid (root comment
 * of a reply thread, "" for a direct comment), to_userid, create_time}, tweet_tops {id, tweetid, userid} (praises),
 * forums {id, title, zone_id ("" = open to all), create_time, total_number, today_number}, forum_members {id, forumid, userid}.
 * Reports of a tweet (neighbor/ReportFrag) go to user/aboutus/feedback, in Own.java.
 */

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Neighbor extends StandInServer {
    static final int PAGE = 10;

    static void register() {
        on("sns/tweet/index", r -> {
            Map<String, Object> u = r.user();
            long before = r.p("way").equals("down") && !r.p("nowTweetid").isEmpty() ? Long.parseLong(r.p("nowTweetid")) : Long.MAX_VALUE;
            List<Object> out = new ArrayList<>();
            for (int i = table("tweets").size() - 1; i >= 0 && out.size() < PAGE; i--) {
                Map<String, Object> t = table("tweets").get(i);
                if (Long.parseLong(str(t.get("id"))) >= before) continue;
                List<Object> items = replies(t.get("id"));
                out.add(obj("tweet", tweet(t, u, mine(t, u) ? "1" : "0"), "reply", items.isEmpty() ? "" : obj("items", items),
                        "top", obj("number", where("tweet_tops", "tweetid", t.get("id")).size(), "is_top", praised(t, u) ? "1" : "0")));
            }
            return out;
        });
        on("sns/tweet/infoDetial", r -> {
            Map<String, Object> u = r.user(), t = tweetOf(r), info = tweet(t, u, mine(t, u) ? 1 : 0);
            info.put("my_nickname", str(u.get("nickname")));
            List<Object> tops = new ArrayList<>();
            for (Map<String, Object> p : where("tweet_tops", "tweetid", t.get("id"))) tops.add(obj("top_nickname", nick(p.get("userid"))));
            return obj("tweetInfo", info, "topInfo", tops, "replyInfo", replies(t.get("id")), "is_top", praised(t, u) ? 1 : 0);
        });
        on("sns/tweet/pointTop", r -> {
            Map<String, Object> u = r.user(), t = tweetOf(r);
            if (!praised(t, u)) insert("tweet_tops", obj("tweetid", t.get("id"), "userid", u.get("id")));
            return obj("nowTopnumber", where("tweet_tops", "tweetid", t.get("id")).size(), "nowIs_top", "1");
        });
        on("sns/tweet/deleteTop", r -> {
            Map<String, Object> u = r.user(), t = tweetOf(r);
            table("tweet_tops").removeIf(p -> p.get("tweetid").equals(t.get("id")) && p.get("userid").equals(u.get("id")));
            return obj("nowTopnumber", where("tweet_tops", "tweetid", t.get("id")).size(), "nowIs_top", "0");
        });
        on("sns/tweet/speakTweet", r -> {
            Map<String, Object> u = r.user(), t = tweetOf(r), to = t;
            String content = r.need("content", "请输入评论内容"), ref = "";
            if (r.p("type").equals("two")) {
                to = find("tweet_replies", "id", r.p("replyid"));
                if (to == null || !to.get("tweetid").equals(t.get("id"))) throw fail("该评论不存在");
                ref = str(to.get("referid")).isEmpty() ? str(to.get("id")) : str(to.get("referid"));
            }
            insert("tweet_replies", obj("tweetid", t.get("id"), "userid", u.get("id"), "content", content, "referid", ref,
                    "to_userid", to.get("userid"), "create_time", now()));
            return obj("reply", obj("items", replies(t.get("id"))), "tweetid", t.get("id"));
        });
        on("sns/tweet/deleteTweet", r -> {
            Map<String, Object> u = r.user(), t = tweetOf(r);
            if (!mine(t, u)) throw fail("只能删除自己的动态");
            table("tweets").remove(t);
            table("tweet_replies").removeIf(c -> c.get("tweetid").equals(t.get("id")));
            table("tweet_tops").removeIf(p -> p.get("tweetid").equals(t.get("id")));
            return "1";
        });
        on("sns/tweet/sendTweet", r -> {
            Map<String, Object> u = r.user();
            List<Object> images = new ArrayList<>();
            for (FilePart f : r.files("file[]")) images.add(saveUpload(f));
            if (r.p("text").isEmpty() && images.isEmpty()) throw fail("请输入动态内容");
            return obj("tweetid", insert("tweets", obj("userid", u.get("id"), "text", r.p("text"), "images", images, "create_time", now())).get("id"));
        });
        on("sns/forum/getForum", r -> {
            Map<String, Object> u = r.user();
            List<Object> joined = new ArrayList<>(), recommend = new ArrayList<>();
            for (Map<String, Object> f : table("forums")) {
                int members = 0;
                for (Map<String, Object> m : table("users")) if (joined(f, m)) members++;
                Map<String, Object> row = obj("forumid", f.get("id"), "title", f.get("title"), "create_time", f.get("create_time"),
                        "total_number", f.get("total_number"), "today_number", f.get("today_number"), "add_number", members);
                if (joined(f, u)) joined.add(row);
                else if (str(f.get("zone_id")).isEmpty()) recommend.add(row);
            }
            return obj("my_forum", joined, "recommend_forum", recommend);
        });
    }

    static Map<String, Object> tweetOf(Req r) {
        Map<String, Object> t = find("tweets", "id", r.p("tweetid"));
        if (t == null) throw fail("该动态不存在");
        return t;
    }

    static Map<String, Object> tweet(Map<String, Object> t, Map<String, Object> u, Object byMe) {
        return obj("tweetid", t.get("id"), "content", obj("text", t.get("text"), "images", t.get("images")), "referid", "",
                "create_time", t.get("create_time"), "userid", t.get("userid"), "deleted", "0", "nickname", nick(t.get("userid")),
                "photo", photo(t.get("userid")), "by_me", byMe);
    }

    static List<Object> replies(Object tweetid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : where("tweet_replies", "tweetid", tweetid)) {
            out.add(obj("replyid", c.get("id"), "tweetid", tweetid, "create_time", c.get("create_time"), "userid", c.get("userid"),
                    "content", c.get("content"), "referid", c.get("referid"), "reply_nickname", nick(c.get("userid")),
                    "reply_photo", photo(c.get("userid")), "to_nickname", nick(c.get("to_userid")), "to_photo", photo(c.get("to_userid"))));
        }
        return out;
    }

    static boolean mine(Map<String, Object> t, Map<String, Object> u) { return t.get("userid").equals(u.get("id")); }

    static boolean praised(Map<String, Object> t, Map<String, Object> u) {
        for (Map<String, Object> p : where("tweet_tops", "tweetid", t.get("id"))) if (p.get("userid").equals(u.get("id"))) return true;
        return false;
    }

    /** A forum's members: the residents of its zone, and whoever joined it. */
    static boolean joined(Map<String, Object> f, Map<String, Object> u) {
        if (!str(f.get("zone_id")).isEmpty() && f.get("zone_id").equals(u.get("zone_id"))) return true;
        for (Map<String, Object> m : where("forum_members", "forumid", f.get("id"))) if (m.get("userid").equals(u.get("id"))) return true;
        return false;
    }

    static String nick(Object userid) {
        Map<String, Object> u = find("users", "id", userid);
        return u == null ? "" : str(u.get("nickname"));
    }

    static String photo(Object userid) {
        Map<String, Object> u = find("users", "id", userid);
        return u == null ? "" : str(u.get("portrait"));
    }
}
