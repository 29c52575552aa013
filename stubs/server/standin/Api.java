// Stand-in for the game's server, which is not rebuilt here: accounts, sessions, friends and games.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/** The server's state in memory; every call goes through {@link #dispatch}. */
public final class Api {

    static final int SP_GAME_ID = 1;
    static final String SP_GAME_NAME = "Weekquiz";
    static final long MOVE_TIME = 3 * 24 * 3600 * 1000L, SESSION_TIME = 14 * 24 * 3600 * 1000L;

    public static final class User {
        public final int id;
        public String nickname, email, facebookId, passwordHash;
        public byte[] avatar;
        int avatarVersion;
        public final Set<Integer> friends = new LinkedHashSet<>();

        User(int id) {
            this.id = id;
        }
    }

    static final class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final User user;
        final long expires = System.currentTimeMillis() + SESSION_TIME;
        boolean active = true;

        Session(User user) {
            this.user = user;
        }
    }

    public static final class Game {
        public final int id;
        public final boolean single;
        public User a, b;
        public String state, substate, round = "NONE";
        public Map<String, Object> roundA, roundC, roundD;
        public Integer spGameId;
        /** Time (ms) by which the player(s) waited for must move; 0 for none. */
        public long deadline;
        public long finishedAt;
        final Set<Integer> hiddenFor = new HashSet<>();

        Game(int id, boolean single) {
            this.id = id;
            this.single = single;
        }

        String letter(User user) {
            return a == user ? "a" : "b";
        }
    }

    /** Thrown by an action; answered as {"result":false,...}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final String mBaseUrl;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<Game> games = new ArrayList<>();
    private int mNextId = 1;
    private final Random mRandom = new Random();

    Api(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    int nextId() {
        return mNextId++;
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((password + "YOUR_PASSWORD_SALT").getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) out.append(String.format("%02x", b));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized User addUser(String nickname, String email, String facebookId, String password) {
        User user = new User(nextId());
        user.nickname = nickname;
        user.email = email;
        user.facebookId = facebookId;
        user.passwordHash = password == null ? null : hash(password);
        users.put(user.id, user);
        return user;
    }

    synchronized String newSession(User user) {
        Session session = new Session(user);
        sessions.put(session.id, session);
        return session.id;
    }

    /** Runs one action and returns the JSON envelope. */
    synchronized String dispatch(Map<String, Object> p, String sessionId) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Object data = action(str(p, "action"), p, sessionId);
            envelope.put("result", true);
            envelope.put("data", data);
            envelope.put("error", null);
        } catch (Fail f) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", f.code);
            error.put("message", f.getMessage());
            envelope.put("result", false);
            envelope.put("data", null);
            envelope.put("error", error);
        }
        return Json.write(envelope);
    }

    private Object action(String action, Map<String, Object> p, String sessionId) {
        if (action == null) throw new Fail(1302, "Er is geen actie opgegeven");
        switch (action) {
            case "session.create": {
                String email = required(p, "email"), password = required(p, "password");
                for (User user : users.values()) {
                    if (email.equalsIgnoreCase(user.email) && password.equalsIgnoreCase(user.passwordHash)) return session(newSession(user));
                }
                throw new Fail(2001, "Onjuist e-mailadres of wachtwoord");
            }
            case "session.createFacebook": {
                String token = str(p, "token"), nickname = str(p, "nickname");
                if (token == null || token.isEmpty()) throw new Fail(2106, "Aanmelden met Facebook is mislukt");
                for (User user : users.values()) {
                    if (token.equals(user.facebookId)) return session(newSession(user));
                }
                if (nickname == null || nickname.trim().isEmpty()) throw new Fail(2109, "Kies een gebruikersnaam");
                checkNickname(nickname.trim());
                return session(newSession(addUser(nickname.trim(), null, token, null)));
            }
            case "session.isActive":
            case "session.deactivate": {
                Session session = sessions.get(str(p, "token"));
                if (session == null) throw new Fail(1107, "Ongeldige sessie");
                if (action.equals("session.deactivate")) session.active = false;
                else if (!session.active || session.expires < System.currentTimeMillis()) throw new Fail(1108, "Deze sessie is niet meer actief");
                return null;
            }
            case "user.create": {
                String nickname = required(p, "nickname").trim(), email = required(p, "email").trim(), password = required(p, "password");
                checkEmail(email, null);
                checkNickname(nickname);
                User user = addUser(nickname, email, null, password);
                if (p.get("avatar") instanceof byte[]) setAvatar(user, (byte[]) p.get("avatar"));
                return null;
            }
            case "user.resetPassword": {
                String email = required(p, "email");
                for (User user : users.values()) {
                    if (email.trim().equalsIgnoreCase(user.email)) return null;
                }
                throw new Fail(2005, "Er is geen account met dit e-mailadres");
            }
            default:
                return userAction(action, p, user(sessionId));
        }
    }

    private Object userAction(String action, Map<String, Object> p, User me) {
        switch (action) {
            case "user.update": {
                String email = str(p, "email"), password = str(p, "password");
                if (email != null && !email.isEmpty()) {
                    checkEmail(email.trim(), me);
                    me.email = email.trim();
                }
                if (password != null && !password.isEmpty()) me.passwordHash = hash(password);
                String nickname = str(p, "nickname");
                if (nickname != null && !nickname.trim().isEmpty() && !nickname.trim().equalsIgnoreCase(me.nickname)) {
                    checkNickname(nickname.trim());
                    me.nickname = nickname.trim();
                }
                if (p.get("avatar") instanceof byte[]) setAvatar(me, (byte[]) p.get("avatar"));
                return user(me, me);
            }
            case "user.search": {
                String term = required(p, "searchterm").trim().toLowerCase(Locale.ROOT);
                List<Object> found = new ArrayList<>();
                for (User user : users.values()) {
                    if (user != me && (contains(user.nickname, term) || contains(user.email, term))) found.add(user(user, me));
                }
                return map("users", found);
            }
            case "user.stats":
                return map("stats", stats(me));
            case "friends.list": {
                List<Object> friends = new ArrayList<>();
                for (int id : me.friends) friends.add(user(users.get(id), me));
                return map("friends", friends);
            }
            case "friends.add": {
                User friend = users.get(num(p, "friend_id"));
                if (friend == null) throw new Fail(2005, "Deze gebruiker bestaat niet");
                if (friend == me) throw new Fail(2006, "Je kunt jezelf niet als vriend toevoegen");
                me.friends.add(friend.id);
                return null;
            }
            case "friends.remove":
                if (!me.friends.remove(num(p, "friend_id"))) throw new Fail(2004, "Deze vriend staat niet in je lijst");
                return null;
            case "friends.resolveFacebookIds": {
                Object ids = p.get("ids[]");
                List<?> list = ids instanceof List ? (List<?>) ids : ids == null ? new ArrayList<>() : java.util.Collections.singletonList(ids);
                List<Object> friends = new ArrayList<>();
                for (User user : users.values()) {
                    if (user != me && user.facebookId != null && list.contains(user.facebookId)) friends.add(user(user, me));
                }
                return map("friends", friends);
            }
            case "application.config":
                return map("game_settings", settings());
            default:
                return gameAction(action, p, me);
        }
    }

    private Object gameAction(String action, Map<String, Object> p, User me) {
        long now = System.currentTimeMillis();
        for (Game game : games) expire(game, now);
        switch (action) {
            case "game.list": {
                boolean has_sp = false;
                for (Game game : games) has_sp |= game.single && game.a == me && Integer.valueOf(SP_GAME_ID).equals(game.spGameId);
                if (!has_sp) {
                    Game sp = new Game(nextId(), true);
                    sp.a = me;
                    sp.state = "PRE_GAME";
                    sp.substate = "SINGLEPLAYER_UNSTARTED";
                    sp.spGameId = SP_GAME_ID;
                    games.add(sp);
                }
                List<Object> list = new ArrayList<>();
                for (Game game : games) {
                    if ((game.a == me || game.b == me) && !game.hiddenFor.contains(me.id)) list.add(game(game, me));
                }
                return map("games", list);
            }
            case "game.create": {
                User opponent = null;
                if (p.get("opponent") != null) {
                    opponent = users.get(num(p, "opponent"));
                    if (opponent == null) throw new Fail(2005, "Deze gebruiker bestaat niet");
                    if (opponent == me) throw new Fail(2006, "Je kunt niet tegen jezelf spelen");
                } else {
                    for (Game waiting : games) {
                        if ("LOOKING_FOR_PLAYER".equals(waiting.substate) && waiting.a != me) {
                            waiting.b = me;
                            start(waiting, now);
                            return game(waiting, me);
                        }
                    }
                    List<User> others = new ArrayList<>(users.values());
                    others.remove(me);
                    if (!others.isEmpty()) opponent = others.get(mRandom.nextInt(others.size()));
                }
                Game game = new Game(nextId(), false);
                game.a = me;
                game.b = opponent;
                game.state = "PRE_GAME";
                game.substate = opponent == null ? "LOOKING_FOR_PLAYER" : "WAIT_FOR_ACCEPT";
                game.deadline = opponent == null ? 0 : now + MOVE_TIME;
                games.add(game);
                return game(game, me);
            }
            case "game.accept":
            case "game.decline": {
                Game game = myGame(p, me);
                if (game.b != me || !"WAIT_FOR_ACCEPT".equals(game.substate)) throw new Fail(1301, "Deze uitnodiging is niet meer geldig");
                if (action.equals("game.accept")) start(game, now);
                else finish(game, "PLAYER_REFUSED", now);
                return null;
            }
            case "game.leave": {
                Game game = myGame(p, me);
                if ("FINISHED".equals(game.state)) throw new Fail(1301, "Dit spel is al afgelopen");
                finish(game, game.a == me ? "CANCELLED_A" : "CANCELLED_B", now);
                return null;
            }
            case "game.hideall":
                for (Game game : games) {
                    if ((game.a == me || game.b == me) && "FINISHED".equals(game.state)) game.hiddenFor.add(me.id);
                }
                return null;
            case "game.play":
                return game(myGame(p, me), me);
            case "game.createsp": {
                int sp_id = num(p, "sp_game_id");
                if (sp_id != SP_GAME_ID) throw new Fail(1301, "Dit spel bestaat niet");
                for (Game old : games) {
                    if (old.single && old.a == me && old.spGameId == sp_id && !"SINGLEPLAYER_UNSTARTED".equals(old.substate)) {
                        throw new Fail(1301, "Dit spel heb je al gespeeld");
                    }
                }
                games.removeIf(old -> old.single && old.a == me && old.spGameId == sp_id);
                Game game = new Game(nextId(), true);
                game.a = me;
                game.spGameId = sp_id;
                games.add(game);
                start(game, now);
                return game(game, me);
            }
            case "game.answerRoundA":
                return answer(p, me, "ROUND_A", "round_a", now);
            case "game.answerRoundC":
                return answer(p, me, "ROUND_C", "round_c", now);
            case "game.answerRoundD":
                return answer(p, me, "ROUND_D", "round_d", now);
            default:
                throw new Fail(1001, "Onbekende actie: " + action);
        }
    }

    @SuppressWarnings("unchecked")
    private Object answer(Map<String, Object> p, User me, String round, String key, long now) {
        if (!(p.get(key) instanceof Map)) throw new Fail(1302, "De antwoorden ontbreken");
        Map<String, Object> posted = (Map<String, Object>) p.get(key);
        for (Game game : games) {
            Map<String, Object> stored = round.equals("ROUND_A") ? game.roundA : round.equals("ROUND_C") ? game.roundC : game.roundD;
            if (stored == null || !String.valueOf(stored.get("id")).equals(String.valueOf(posted.get("id")))) continue;
            if (game.a != me && game.b != me) throw new Fail(1003, "Dit is niet jouw spel");
            String x = game.letter(me);
            boolean waiting = "WAIT_FOR_BOTH".equals(game.substate) || ("WAIT_FOR_" + x.toUpperCase(Locale.ROOT)).equals(game.substate);
            if (!"PLAYING".equals(game.state) || !round.equals(game.round) || !waiting) throw new Fail(1301, "Deze ronde kan nu niet worden ingestuurd");
            String error = Rounds.submit(round, stored, posted, x);
            if (error != null) throw new Fail(1301, error);
            advance(game, x, now);
            return game(game, me);
        }
        throw new Fail(1301, "Deze ronde bestaat niet");
    }

    /** The first round begins: single player waits for A, multiplayer for both. */
    private void start(Game game, long now) {
        game.state = "PLAYING";
        nextRound(game, "ROUND_A", now);
    }

    private void nextRound(Game game, String round, long now) {
        game.round = round;
        game.substate = game.single ? "WAIT_FOR_A" : "WAIT_FOR_BOTH";
        game.deadline = game.single ? 0 : now + MOVE_TIME;
        Map<String, Object> data = Rounds.create(round, this::nextId);
        if (round.equals("ROUND_A")) game.roundA = data;
        else if (round.equals("ROUND_C")) game.roundC = data;
        else game.roundD = data;
    }

    /** Player x has sent the current round. */
    private void advance(Game game, String x, long now) {
        if (!game.single && "WAIT_FOR_BOTH".equals(game.substate)) {
            game.substate = x.equals("a") ? "WAIT_FOR_B" : "WAIT_FOR_A";
            game.deadline = now + MOVE_TIME;
        } else if (game.round.equals("ROUND_A")) {
            nextRound(game, "ROUND_C", now);
        } else if (game.round.equals("ROUND_C")) {
            nextRound(game, "ROUND_D", now);
        } else if (game.single) {
            finish(game, "FINISHED", now);
        } else {
            int a = total(game, "a"), b = total(game, "b");
            finish(game, a > b ? "WON_A" : a < b ? "WON_B" : "FINISHED", now);
        }
    }

    private void finish(Game game, String substate, long now) {
        game.state = "FINISHED";
        game.substate = substate;
        game.deadline = 0;
        game.finishedAt = now;
    }

    /** A multiplayer game whose move time ran out ends: the player waited for timed out. */
    private void expire(Game game, long now) {
        if (game.deadline == 0 || now < game.deadline || "FINISHED".equals(game.state)) return;
        String substate = game.substate;
        finish(game, substate.equals("WAIT_FOR_A") ? "TIMED_OUT_A" : substate.equals("WAIT_FOR_BOTH") ? "FINISHED" : "TIMED_OUT_B", now);
    }

    private int total(Game game, String x) {
        return Rounds.total(game.roundA, game.roundC, game.roundD, x);
    }

    private List<Object> stats(User me) {
        Map<User, int[]> counts = new LinkedHashMap<>();
        for (Game game : games) {
            if (game.single || game.b == null || (game.a != me && game.b != me) || !"FINISHED".equals(game.state)) continue;
            String s = game.substate;
            boolean a_won = s.equals("WON_A") || s.equals("CANCELLED_B") || s.equals("TIMED_OUT_B");
            boolean b_won = s.equals("WON_B") || s.equals("CANCELLED_A") || s.equals("TIMED_OUT_A");
            if (!a_won && !b_won) continue;
            int[] count = counts.computeIfAbsent(game.a == me ? game.b : game.a, u -> new int[2]);
            count[(game.a == me) == a_won ? 0 : 1]++;
        }
        List<Object> stats = new ArrayList<>();
        for (Map.Entry<User, int[]> e : counts.entrySet()) {
            Map<String, Object> stat = map("opponent", user(e.getKey(), me));
            stat.put("wins", e.getValue()[0]);
            stat.put("losses", e.getValue()[1]);
            stats.add(stat);
        }
        return stats;
    }

    Map<String, Object> settings() {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", 1);
        s.put("round_a_points", Rounds.A_POINTS);
        s.put("round_a_time", Rounds.A_TIME);
        s.put("round_c_hint_time", Rounds.C_HINT_TIME);
        s.put("round_c_hint_penalty", Rounds.C_HINT_PENALTY);
        s.put("round_c_points", Rounds.C_POINTS);
        s.put("round_c_time", Rounds.C_TIME);
        s.put("round_d_time", Rounds.D_TIME);
        s.put("round_d_points", Rounds.D_POINTS);
        s.put("round_d_penalty", Rounds.D_PENALTY);
        s.put("value_delimiter", Rounds.DELIMITER);
        s.put("link_information", mBaseUrl + "/?q=node/686");
        s.put("link_sp_highscore_current", mBaseUrl + "/?q=highscore/current");
        s.put("link_sp_highscore_previous", mBaseUrl + "/?q=highscore/previous");
        return s;
    }

    /** The small pages behind the settings' links, or null for an unknown page. */
    synchronized String page(String q) {
        if ("node/686".equals(q)) {
            return "<h1>Over de quiz</h1><p>Speel drie rondes tegen een vriend of alleen: meerkeuzevragen, "
                + "woordpuzzels en een snelle slotronde. De slotronde vermenigvuldigt je score.</p>";
        }
        if (!"highscore/current".equals(q) && !"highscore/previous".equals(q)) return null;
        long week = 7 * 24 * 3600 * 1000L, to = System.currentTimeMillis() - ("highscore/current".equals(q) ? 0 : week);
        List<Game> finished = new ArrayList<>();
        for (Game game : games) {
            if (game.single && "FINISHED".equals(game.substate) && game.finishedAt > to - week && game.finishedAt <= to) finished.add(game);
        }
        finished.sort((g1, g2) -> total(g2, "a") - total(g1, "a"));
        StringBuilder html = new StringBuilder("<h1>Highscores " + ("highscore/current".equals(q) ? "deze week" : "vorige week") + "</h1><ol>");
        for (Game game : finished) html.append("<li>").append(escape(game.a.nickname)).append(": ").append(total(game, "a")).append("</li>");
        return html.append(finished.isEmpty() ? "</ol><p>Nog geen scores.</p>" : "</ol>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private User user(String sessionId) {
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null) throw new Fail(1107, "Ongeldige sessie");
        if (!session.active || session.expires < System.currentTimeMillis()) throw new Fail(1108, "Deze sessie is niet meer actief");
        return session.user;
    }

    private Game myGame(Map<String, Object> p, User me) {
        int id = num(p, "game_id");
        for (Game game : games) {
            if (game.id != id) continue;
            if (game.a != me && game.b != me) throw new Fail(1003, "Dit is niet jouw spel");
            return game;
        }
        throw new Fail(1301, "Dit spel bestaat niet");
    }

    private void checkEmail(String email, User self) {
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(2007, "Ongeldig e-mailadres");
        for (User user : users.values()) {
            if (user != self && email.equalsIgnoreCase(user.email)) throw new Fail(2003, "Dit e-mailadres is al in gebruik");
        }
    }

    private void checkNickname(String nickname) {
        for (User user : users.values()) {
            if (nickname.equalsIgnoreCase(user.nickname)) throw new Fail(2002, "Deze gebruikersnaam is al in gebruik");
        }
    }

    private void setAvatar(User user, byte[] image) {
        if (image.length == 0) return;
        user.avatar = image;
        user.avatarVersion++;
    }

    private Map<String, Object> session(String id) {
        Session session = sessions.get(id);
        Map<String, Object> json = map("session_id", session.id);
        json.put("expire_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.ROOT).format(new Date(session.expires)));
        json.put("user", user(session.user, session.user));
        return json;
    }

    /** A user as the viewer sees it; the e-mail address is only shown to its owner. */
    Map<String, Object> user(User user, User viewer) {
        Map<String, Object> json = map("id", user.id);
        json.put("nickname", user.nickname);
        if (user == viewer) json.put("email", user.email);
        json.put("facebook_id", user.facebookId);
        json.put("avatar", user.avatar == null ? null : mBaseUrl + "/avatar/" + user.id + "?v=" + user.avatarVersion);
        return json;
    }

    Map<String, Object> game(Game game, User viewer) {
        Map<String, Object> json = map("id", game.id);
        json.put("player_a", user(game.a, viewer));
        json.put("player_b", game.b == null ? null : user(game.b, viewer));
        json.put("factor_a", null);
        json.put("factor_b", null);
        json.put("score_a", total(game, "a"));
        json.put("score_b", game.single ? null : total(game, "b"));
        json.put("state", game.state);
        json.put("substate", game.substate);
        json.put("round", game.round);
        json.put("type", game.single ? "SINGLEPLAYER" : "MULTIPLAYER");
        json.put("expire_time", game.deadline == 0 ? null : (int) Math.max(0, (game.deadline - System.currentTimeMillis()) / 1000));
        json.put("round_a", game.roundA);
        json.put("round_c", game.roundC);
        json.put("round_d", game.roundD);
        Map<String, Object> sp = null;
        if (game.spGameId != null) {
            sp = map("id", game.spGameId);
            sp.put("name", SP_GAME_NAME);
        }
        json.put("sp_game_info", sp);
        return json;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static boolean contains(String value, String term) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(term);
    }

    private static String str(Map<String, Object> p, String key) {
        Object value = p.get(key);
        if (value instanceof List) value = ((List<?>) value).isEmpty() ? null : ((List<?>) value).get(0);
        return value == null || value instanceof byte[] ? null : String.valueOf(value);
    }

    private static String required(Map<String, Object> p, String key) {
        String value = str(p, key);
        if (value == null || value.isEmpty()) throw new Fail(1302, "Vul alle velden in (" + key + ")");
        return value;
    }

    private static int num(Map<String, Object> p, String key) {
        try {
            return Integer.parseInt(required(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1301, "Ongeldige waarde voor " + key);
        }
    }
}
