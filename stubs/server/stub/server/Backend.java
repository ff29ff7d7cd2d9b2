// Stand-in for the app's own backend server: the data it keeps in memory (seeded from seed.txt) and one
// handler per operation. Every answer is computed from the stored data and the request. It also stands in for the
// Google Geocoding API's reverse lookup (maps/api/geocode/json), from the places of the seed.
package stub.server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stub.server.StubServer.json;
import static stub.server.StubServer.obj;

final class Backend {

    static final int PAGE_SIZE = 6;
    static final int FRIENDS_PAGE = 25;
    static final long DAY = 24L * 3600 * 1000, HOUR = 3600L * 1000;

    static final class User {
        String id, email = "", pass = "", first = "", last = "", dob = "", city = "", state = "", country = "";
        String photo = "", invite = "", fbId = "", secret = "";
        int gender = 2, optIn = 0;
        boolean superuser, blocked;
        double credit;
        final Set<String> keys = new HashSet<>();
    }

    static final class Category {
        String id, name, image;
    }

    static final class Promo {
        String id, cat, title, name, desc, price, image, strip, product, share;
        long end;
        boolean featured, coupon;
        int claimDelayHours, capacity;
        final Set<String> claimed = new HashSet<>();
    }

    static final class Ticket {
        int id, no;
        String promo, owner, other = "", code = "", task = "", share = "";
        int type;
        long date;
        boolean winner;
    }

    static final class Code {
        String code, owner, issuedFor, issuedForId;
        long date;
        boolean used;
    }

    static final class Task {
        String user, title, details;
        int codes;
        long date;
    }

    static final class Offer {
        int id;
        String name, desc, note, payout, url, status, thumb, company;
        List<String> cats, countries;
        long modified;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Promo> promos = new LinkedHashMap<>();
    final List<Ticket> tickets = new ArrayList<>();
    final Map<String, Code> codes = new LinkedHashMap<>();
    final List<Task> tasks = new ArrayList<>();
    final Map<Integer, Offer> offers = new LinkedHashMap<>();
    final List<String[]> follows = new ArrayList<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>();
    final Map<String, StubServer.Part> files = new HashMap<>();
    final Map<String, Integer> impressions = new HashMap<>();
    final List<String[]> places = new ArrayList<>();
    private final Map<String, Function<StubServer.Req, String>> ops = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextTicket = 1, nextFile = 1;

    private static final ZoneId PST = ZoneId.of("America/Los_Angeles");
    private static final DateTimeFormatter DAY_FMT = DateTimeFormatter.ofPattern("MM/dd/yyyy").withZone(PST);
    private static final DateTimeFormatter END_FMT = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a").withZone(PST);

    Backend(List<String> seed) {
        load(seed);
        ops.put("user/signup", this::signUp);
        ops.put("user/fb_signup", this::fbSignUp);
        ops.put("user/login", this::login);
        ops.put("user/update", signedIn(this::update));
        ops.put("user/demographics", signedIn(this::demographics));
        ops.put("upload", this::uploadPhoto);
        ops.put("upload_file", this::uploadFile);
        ops.put("promotions/categories", signedIn(this::categories));
        ops.put("promotions/live", signedIn(this::live));
        ops.put("promotions/expired", signedIn(this::expired));
        ops.put("promotions/claim_reward", signedIn(this::claimReward));
        ops.put("tickets", signedIn((r, u) -> tickets(r, t -> t.owner.equals(u.id))));
        ops.put("tickets/winners", signedIn((r, u) -> tickets(r, t -> t.winner)));
        ops.put("tickets/earn_share", signedIn(this::earnShare));
        ops.put("tickets/earn_invite", signedIn(this::earnInvite));
        ops.put("codes/redeem", signedIn(this::redeem));
        ops.put("friends/following", signedIn((r, u) -> friends(r, u, true)));
        ops.put("friends/followers", signedIn((r, u) -> friends(r, u, false)));
        ops.put("users/details", signedIn(this::userDetails));
        ops.put("history/winning_tickets", signedIn(this::winningTickets));
        ops.put("history/reward_codes", signedIn((r, u) -> rewardCodes(r, u, false)));
        ops.put("history/unused_reward_codes", signedIn((r, u) -> rewardCodes(r, u, true)));
        ops.put("history/tasks", signedIn(this::myTasks));
        ops.put("shorten", this::shorten);
    }

    // ------------------------------------------------------------------ routing

    StubServer.Res route(StubServer.Req r) {
        String path = r.path;
        String op = path.startsWith("v4/") ? path.substring(3) : path.startsWith("v4_test/") ? path.substring(8) : null;
        if (op != null) {
            Function<StubServer.Req, String> handler = ops.get(op);
            return StubServer.Res.json(handler != null ? handler.apply(r) : fail("Unknown request: " + op));
        }
        if (path.equals("offers/hasoffers")) {
            return StubServer.Res.json(hasOffers(r));
        }
        if (path.equals("offers/click")) {
            Offer o = offers.get(r.num("offer_id", -1));
            return o != null ? StubServer.Res.redirect(o.url) : StubServer.Res.notFound();
        }
        if (path.startsWith("s/")) {
            String target = shortUrls.get(path.substring(2));
            return target != null ? StubServer.Res.redirect(target) : StubServer.Res.notFound();
        }
        if (path.startsWith("files/")) {
            StubServer.Part file = files.get(path.substring(6));
            return file != null ? StubServer.Res.bytes(file.type, file.data) : StubServer.Res.notFound();
        }
        if (path.equals("lanrania/close.png")) {
            return StubServer.Res.bytes("image/png", StubServer.closeButton(64));
        }
        if (path.endsWith(".png") && (path.startsWith("img/") || path.startsWith("lanrania/"))) {
            return StubServer.Res.bytes("image/png", StubServer.picture(path, 320, path.startsWith("lanrania/") ? 480 : 200));
        }
        if (path.equals("lanrania/impression")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"impressionId\"\\s*:\\s*\"([^\"]*)\"").matcher(r.body);
            if (!m.find() || m.group(1).isEmpty()) {
                return StubServer.Res.json(fail("No impression id."));
            }
            String id = m.group(1);
            int n = impressions.merge(id, 1, Integer::sum);
            return StubServer.Res.json(json("Status", "Success", "ImpressionID", id, "Count", n));
        }
        if (path.equals("maps/api/geocode/json")) {
            return StubServer.Res.json(reverseGeocode(r));
        }
        if (path.equals("info/instant_reward_codes.html")) {
            return StubServer.Res.html("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>Instant reward codes</title></head><body><h2>Instant reward codes</h2>"
                    + "<p>An instant reward code has 10 characters. Each code can be redeemed once, for one ticket.</p>"
                    + "<p>Codes issued for a promotion give a ticket in it; other codes give a ticket in a running promotion"
                    + ", featured ones first.</p><p>Your unused codes are listed under INSTANT REWARD CODES; tap one to redeem it.</p>"
                    + "</body></html>");
        }
        return StubServer.Res.notFound();
    }

    /** Stand-in for the Google Geocoding API's reverse lookup: the nearest seeded place within 50 km of latlng. */
    private String reverseGeocode(StubServer.Req r) {
        // Only latlng is read here. The Geocoding API also checks the key (without one it answers
        // REQUEST_DENIED) and applies language and result_type, which this code ignores.
        String[] latLng = r.p("latlng").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(latLng[0]);
            lng = Double.parseDouble(latLng[1]);
        } catch (RuntimeException e) {
            return json("status", "INVALID_REQUEST", "results", List.of());
        }
        String[] best = null;
        double bestKm = 50;
        for (String[] p : places) {
            double dLat = Math.toRadians(Double.parseDouble(p[5]) - lat), dLng = Math.toRadians(Double.parseDouble(p[6]) - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(p[5]))) * Math.pow(Math.sin(dLng / 2), 2);
            double km = 6371 * 2 * Math.asin(Math.sqrt(a));
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        if (best == null) {
            return json("status", "ZERO_RESULTS", "results", List.of());
        }
        // Here there is always exactly one result with three components. The Geocoding API usually
        // returns several results for a point, such as street address, postal code and county,
        // each with its own component list.
        List<Object> parts = List.of(
                obj("long_name", best[0], "short_name", best[0], "types", List.of("locality", "political")),
                obj("long_name", best[2], "short_name", best[1], "types", List.of("administrative_area_level_1", "political")),
                obj("long_name", best[4], "short_name", best[3], "types", List.of("country", "political")));
        return json("status", "OK", "results",
                List.of(obj("formatted_address", best[0] + ", " + best[1] + ", " + best[4], "address_components", parts)));
    }

    // ------------------------------------------------------------------ accounts

    private String signUp(StubServer.Req r) {
        String email = r.p("Email"), pass = r.p("Password");
        if (!email.contains("@") || pass.isEmpty()) {
            return fail("Please enter a valid e-mail and password.");
        }
        if (byEmail(email) != null) {
            return fail("An account with this e-mail already exists.");
        }
        User u = newUser(email);
        u.pass = hashed(pass);
        return session(u, true);
    }

    private String fbSignUp(StubServer.Req r) {
        String fbId = r.p("FBID");
        if (fbId.isEmpty()) {
            return fail("No Facebook account was given.");
        }
        User u = users.values().stream().filter(x -> x.fbId.equals(fbId)).findFirst().orElse(null);
        boolean created = false;
        if (u == null) {
            String email = r.p("Email");
            u = email.isEmpty() ? null : byEmail(email);
            if (u == null) {
                u = newUser(email);
                u.first = r.p("FirstName");
                u.last = r.p("LastName");
                created = true;
            }
            u.fbId = fbId;
        }
        if (u.blocked) {
            return fail("This account is blocked.");
        }
        return session(u, created);
    }

    private String login(StubServer.Req r) {
        User u = byEmail(r.p("Email"));
        if (u == null || !u.pass.equals(hashed(r.p("Password")))) {
            return json("status", "401", "title", "Sign in failed", "message", "The e-mail or password is not correct.");
        }
        if (u.blocked) {
            return json("status", "403", "title", "Sign in failed", "message", "This account is blocked.");
        }
        String key = newKey(u);
        return json("status", "200", "UserID", u.id, "JWAccessKey", key, "JWAccessSecret", u.secret);
    }

    private String update(StubServer.Req r, User u) {
        String email = r.p("Email");
        if (!email.isEmpty()) {
            User other = byEmail(email);
            if (other != null && other != u) {
                return fail("This e-mail is used by another account.");
            }
            u.email = email;
        }
        if (r.params.containsKey("FirstName")) {
            u.first = r.p("FirstName");
        }
        if (r.params.containsKey("LastName")) {
            u.last = r.p("LastName");
        }
        if (r.params.containsKey("DOB")) {
            u.dob = r.p("DOB");
        }
        u.gender = Math.max(0, Math.min(2, r.num("Gender", u.gender)));
        u.optIn = r.num("OptIn", u.optIn) == 1 ? 1 : 0;
        return json("Status", "Success", "Message", "Your profile was saved.", "InviteCode", u.invite, "InviteHeader", inviteHeader(u));
    }

    private String demographics(StubServer.Req r, User u) {
        return json("Status", "Success", "Email", u.email, "FirstName", u.first, "LastName", u.last, "DOB", u.dob,
                "Gender", String.valueOf(u.gender), "PhotoURL", url(r, u.photo), "OptOut", u.optIn == 1 ? 0 : 1,
                "City", u.city, "State", u.state, "Country", u.country, "InviteCode", u.invite, "InviteURL", r.base + "invite/" + u.invite);
    }

    /** The profile photo: multipart "userfile" with a UserID field; the profile then reads back the new PhotoURL. */
    private String uploadPhoto(StubServer.Req r) {
        User u = users.get(r.p("UserID"));
        StubServer.Part part = r.files.stream().filter(f -> f.field.equals("userfile")).findFirst().orElse(null);
        if (u == null || part == null || part.data.length == 0) {
            return json("status", 400, "msg", u == null ? "Unknown user." : "No photo received.");
        }
        String id = storeFile(part, "photo-" + u.id);
        u.photo = "files/" + id;
        return json("status", 200, "uniqueID", id);
    }

    /** A single file (any part name, e.g. "prodimg"), as the launch page's upload sends it. */
    private String uploadFile(StubServer.Req r) {
        if (r.files.isEmpty() || r.files.get(0).data.length == 0) {
            return json("status", 400, "msg", "No file received.");
        }
        return json("status", 200, "uniqueID", storeFile(r.files.get(0), "file"));
    }

    /** Keeps the file, served at files/ + the id returned. */
    private String storeFile(StubServer.Part part, String prefix) {
        String name = part.filename;
        String id = prefix + "-" + (nextFile++) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        files.put(id, part);
        return id;
    }

    // ------------------------------------------------------------------ promotions

    private String categories(StubServer.Req r, User u) {
        List<Object> list = new ArrayList<>();
        for (Category c : categories.values()) {
            long count = promos.values().stream().filter(p -> p.cat.equals(c.id) && !expired(p)).count();
            list.add(obj("ID", c.id, "Name", c.name, "PromotionCount", count, "ImageURL", url(r, c.image)));
        }
        return json("Status", "Success", "Message", "", "TotalCount", list.size(), "PageSize", list.size(), "Categories", list);
    }

    /** Live promotions of the category named in Category; an empty category gives the featured ones. */
    private String live(StubServer.Req r, User u) {
        String cat = r.p("Category");
        Category c = categories.values().stream().filter(x -> x.name.equalsIgnoreCase(cat)).findFirst().orElse(null);
        if (c == null && !cat.isEmpty()) {
            return fail("There is no category " + cat + ".");
        }
        return listPage(r, "Promotions", promos.values().stream().filter(p -> !expired(p) && (c == null ? p.featured : p.cat.equals(c.id)))
                .sorted(Comparator.comparingLong(p -> p.end)).collect(Collectors.toList()), 0, p -> promoJson(r, p, u));
    }

    private String expired(StubServer.Req r, User u) {
        return listPage(r, "Promotions", promos.values().stream().filter(this::expired)
                .sorted(Comparator.comparingLong((Promo p) -> p.end).reversed()).collect(Collectors.toList()), 0, p -> promoJson(r, p, u));
    }

    private Map<String, Object> promoJson(StubServer.Req r, Promo p, User u) {
        long now = System.currentTimeMillis();
        boolean expired = expired(p);
        List<Ticket> all = ticketsOf(p.id, null);
        long mine = all.stream().filter(t -> t.owner.equals(u.id)).count();
        boolean winner = all.stream().anyMatch(t -> t.winner && t.owner.equals(u.id));
        long left = p.end - now;
        long n = left >= DAY ? left / DAY : Math.max(1, left / HOUR);
        String duration = expired ? "Ended" : n + (left >= DAY ? " day" : " hour") + (n == 1 ? "" : "s") + " left";
        return obj("ID", p.id, "CategoryID", p.cat, "Title", p.title, "Description", p.desc,
                "EndDate", END_FMT.format(Instant.ofEpochMilli(p.end)), "Duration", duration,
                "Status", expired ? "expired" : "live", "StatusLabel", expired ? "Expired" : "Live", "Winner", winner,
                "TicketCount", mine, "TicketsSold", all.size(), "TicketsTotal", p.capacity,
                "Price", p.price, "CouponBased", p.coupon, "ClaimDelay", claimDelay(p),
                "ImageURL", url(r, p.image), "StripImageURL", url(r, p.strip), "ProductURL", url(r, p.product), "ShareLink", url(r, p.share));
    }

    /** Hours until the prize of an ended promotion can be claimed (0 = now); for a running one, its delay after the end. */
    private int claimDelay(Promo p) {
        if (!expired(p)) {
            return p.claimDelayHours;
        }
        long open = p.end + p.claimDelayHours * HOUR - System.currentTimeMillis();
        return open <= 0 ? 0 : (int) ((open + HOUR - 1) / HOUR);
    }

    private String claimReward(StubServer.Req r, User u) {
        Promo p = promos.get(r.p("PromotionID"));
        if (p == null) {
            return fail("This promotion does not exist.");
        }
        if (!expired(p)) {
            return fail("This promotion is still running.");
        }
        if (ticketsOf(p.id, u.id).stream().noneMatch(t -> t.winner)) {
            return fail("You have no winning ticket in this promotion.");
        }
        if (claimDelay(p) > 0) {
            return fail("Your prize can be claimed in " + claimDelay(p) + " hours.");
        }
        if (!p.claimed.add(u.id)) {
            return fail("You already claimed this prize.");
        }
        if (p.coupon) {
            String coupon = ("C" + Integer.toHexString((p.id + "/" + u.id).hashCode())).toUpperCase();
            return json("Status", "Success", "Message", "Your coupon code for " + p.title + " is " + coupon + ".");
        }
        if (parseMoney(p.price) <= 0) {
            return json("Status", "Success", "Message", "You won " + p.name + ". Send your shipping details to receive it.");
        }
        u.credit += parseMoney(p.price);
        return json("Status", "Success", "Message", "$" + p.price + " has been added to your account ($"
                + String.format("%.2f", u.credit) + " in all).");
    }

    // ------------------------------------------------------------------ tickets and codes

    /** The tickets of the promotion in PromotionID that pass the filter (the user's own, or the winners). */
    private String tickets(StubServer.Req r, Predicate<Ticket> which) {
        Promo p = promos.get(r.p("PromotionID"));
        if (p == null) {
            return fail("This promotion does not exist.");
        }
        List<Ticket> list = ticketsOf(p.id, null).stream().filter(which).collect(Collectors.toList());
        return json("Status", "Success", "Message", "", "TotalCount", list.size(), "PageSize", list.size(),
                "Tickets", list.stream().map(this::ticketJson).collect(Collectors.toList()));
    }

    private String earnShare(StubServer.Req r, User u) {
        Promo p = promos.get(r.p("PromotionID"));
        String problem = canEarn(p), label = r.p("ShareMessage");
        if (problem != null) {
            return fail(problem);
        }
        if (ticketsOf(p.id, u.id).stream().anyMatch(t -> t.type == 2 && t.share.equalsIgnoreCase(label))) {
            return fail("You already earned a ticket for this share.");
        }
        Ticket t = newTicket(p, u.id, 2, "");
        t.share = label;
        return json("Status", "Success", "Message", "You earned a ticket in " + p.title + " for sharing it.", "Ticket", ticketJson(t));
    }

    private String earnInvite(StubServer.Req r, User u) {
        Promo p = promos.get(r.p("PromotionID"));
        String problem = canEarn(p);
        if (problem != null) {
            return fail(problem);
        }
        User friend = byInvite(r.p("InviteCode"));
        if (friend == null) {
            return fail("There is no user with the invite code " + r.p("InviteCode") + ".");
        }
        if (friend == u) {
            return fail("You can't use your own invite code.");
        }
        if (ticketsOf(p.id, u.id).stream().anyMatch(t -> t.type == 0 && t.other.equals(friend.id))) {
            return fail("You already used " + name(friend) + "'s invite code in this promotion.");
        }
        Ticket t = newTicket(p, u.id, 0, friend.id);
        if (ticketsOf(p.id, null).size() < p.capacity) {
            newTicket(p, friend.id, 1, u.id);
        }
        return json("Status", "Success", "Message", "You and " + name(friend) + " earned a ticket in " + p.title + ".", "Ticket", ticketJson(t));
    }

    /**
     * A 10-character code, each once; it gives a ticket in the promotion it was issued for, else in a running one
     * (featured ones first, then the one ending first).
     */
    private String redeem(StubServer.Req r, User u) {
        String text = r.p("Code").toUpperCase();
        if (text.length() != 10) {
            return fail("A reward code has 10 characters.");
        }
        Code c = codes.get(text);
        if (c == null) {
            return fail("The reward code " + text + " is not valid.");
        }
        if (c.used) {
            return fail("The reward code " + text + " has already been used.");
        }
        if (!c.owner.isEmpty() && !c.owner.equals(u.id)) {
            return fail("The reward code " + text + " belongs to another account.");
        }
        Promo p = promos.get(c.issuedForId);
        if (p == null || expired(p)) {
            p = promos.values().stream().filter(x -> canEarn(x) == null)
                    .min(Comparator.comparing((Promo x) -> !x.featured).thenComparingLong(x -> x.end)).orElse(null);
        }
        if (p == null || canEarn(p) != null) {
            return fail("There is no running promotion to enter with this code.");
        }
        c.used = true;
        c.owner = u.id;
        newTicket(p, u.id, 3, "").code = c.code;
        return json("Status", "Success", "Message", "You earned a ticket in " + p.title + ".");
    }

    private String canEarn(Promo p) {
        if (p == null) {
            return "This promotion does not exist.";
        }
        if (expired(p)) {
            return "This promotion has ended.";
        }
        return ticketsOf(p.id, null).size() >= p.capacity ? "All tickets of this promotion are gone." : null;
    }

    private Ticket newTicket(Promo p, String owner, int type, String other) {
        Ticket t = new Ticket();
        t.id = nextTicket++;
        t.no = ticketsOf(p.id, null).size() + 1;
        t.promo = p.id;
        t.owner = owner;
        t.type = type;
        t.other = other;
        t.date = System.currentTimeMillis();
        tickets.add(t);
        return t;
    }

    /** UserID is the owner, FriendID the user it was gained from (type 0) or for (type 1). */
    private Map<String, Object> ticketJson(Ticket t) {
        Promo p = promos.get(t.promo);
        User friend = users.get(t.other);
        String details = t.type == 0 ? "Invited by " + name(friend) : t.type == 1 ? "For inviting " + name(friend)
                : t.type == 2 ? "Shared" + (t.share.isEmpty() ? "" : ": " + t.share) : t.type == 3 ? "Reward code " + t.code : "Task " + t.task;
        return obj("ID", String.valueOf(t.id), "TicketNo", ticketNo(t), "Number", t.no, "RaffleID", t.promo, "CategoryID", p.cat,
                "Date", DAY_FMT.format(Instant.ofEpochMilli(t.date)), "Title", t.type == 4 ? t.task : p.title, "Details", details,
                "Type", t.type, "RewardCode", t.code, "UserID", t.owner, "FriendID", t.other);
    }

    private String ticketNo(Ticket t) {
        return t.promo + "-" + String.format("%05d", t.no);
    }

    // ------------------------------------------------------------------ friends

    private String friends(StubServer.Req r, User u, boolean following) {
        List<User> list = follows.stream().filter(f -> f[following ? 0 : 1].equals(u.id))
                .map(f -> users.get(f[following ? 1 : 0])).filter(x -> x != null).collect(Collectors.toList());
        List<Object> page = page(list, r.num("Page", 1) - 1, FRIENDS_PAGE).stream()
                .map(x -> obj("UserID", x.id, "Name", name(x), "Photo", url(r, x.photo), "Following", follows(u, x), "Superuser", x.superuser))
                .collect(Collectors.toList());
        return json("Status", "Success", following ? "Users" : "Followers", page);
    }

    private String userDetails(StubServer.Req r, User u) {
        User x = users.get(r.p("FriendID"));
        if (x == null) {
            return fail("This user does not exist.");
        }
        return json("Status", "Success", "Name", name(x), "InviteCode", x.invite, "Following", follows(u, x), "Superuser", x.superuser,
                "PhotoURL", url(r, x.photo), "Email", x.email, "Blocked", x.blocked, "Country", x.country, "State", x.state, "City", x.city);
    }

    private boolean follows(User a, User b) {
        return follows.stream().anyMatch(f -> f[0].equals(a.id) && f[1].equals(b.id));
    }

    // ------------------------------------------------------------------ history

    private String winningTickets(StubServer.Req r, User u) {
        List<Ticket> all = tickets.stream().filter(t -> t.winner && t.owner.equals(u.id))
                .sorted(Comparator.comparingLong((Ticket t) -> promos.get(t.promo).end).reversed()).collect(Collectors.toList());
        return listPage(r, "Tickets", all, 0, t -> {
            Promo p = promos.get(t.promo);
            Map<String, Object> m = ticketJson(t);
            m.put("Date", DAY_FMT.format(Instant.ofEpochMilli(p.end)));
            m.put("Title", p.title);
            m.put("Details", "Winner of " + p.name + (parseMoney(p.price) > 0 ? " ($" + p.price + ")" : ""));
            return m;
        });
    }

    private String rewardCodes(StubServer.Req r, User u, boolean unusedOnly) {
        List<Code> all = codes.values().stream().filter(c -> c.owner.equals(u.id) && !(unusedOnly && c.used))
                .sorted(Comparator.comparingLong((Code c) -> c.date).reversed()).collect(Collectors.toList());
        return listPage(r, "Codes", all, 0, c -> obj("Code", c.code, "Date", DAY_FMT.format(Instant.ofEpochMilli(c.date)),
                "IssuedFor", c.issuedFor, "IssuedForID", c.issuedForId, "Redeemable", !c.used));
    }

    /** Page is 1-based here. */
    private String myTasks(StubServer.Req r, User u) {
        List<Task> all = tasks.stream().filter(t -> t.user.equals(u.id))
                .sorted(Comparator.comparingLong((Task t) -> t.date).reversed()).collect(Collectors.toList());
        return listPage(r, "Tasks", all, 1, t -> obj("Date", DAY_FMT.format(Instant.ofEpochMilli(t.date)), "Title", t.title,
                "Number", t.codes, "Details", t.details));
    }

    // ------------------------------------------------------------------ short URLs

    private String shorten(StubServer.Req r) {
        String url = r.p("url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return fail("Not a web address.");
        }
        String key = shortUrls.entrySet().stream().filter(e -> e.getValue().equals(url)).map(Map.Entry::getKey).findFirst().orElse(null);
        if (key == null) {
            key = Integer.toString(shortUrls.size() + 1, 36) + randomText(5, "abcdefghijkmnpqrstuvwxyz23456789");
            shortUrls.put(key, url);
        }
        return json("Status", "Success", "ShortURL", r.base + "s/" + key);
    }

    // ------------------------------------------------------------------ HasOffers

    private String hasOffers(StubServer.Req r) {
        // No network id or API key is read. HasOffers refuses calls that lack them.
        String method = r.p("Method");
        if (!r.p("Target").equals("Offer")) {
            return hoError("Unknown target " + r.p("Target") + ".");
        }
        if (method.equals("generateTrackingLink")) {
            Offer o = offers.get(r.num("offer_id", -1));
            if (o == null || !o.status.equals("active")) {
                return hoError("Offer " + r.p("offer_id") + " is not available.");
            }
            String aff = r.p("affiliate_id");
            // The click URL points back at this server's offers/click, which redirects straight to
            // the offer URL. HasOffers would give a link on the network's tracking domain that
            // records the click.
            String click = r.base + "offers/click?offer_id=" + o.id + "&aff_id=" + aff + "&transaction_id=" + randomText(12, "0123456789abcdef");
            return StubServer.toJson(obj("response", obj("status", 1, "httpStatus", 200,
                    "data", obj("affiliate_id", aff, "offer_id", o.id, "click_url", click), "errors", List.of(), "errorMessage", null)));
        }
        if (!method.equals("findAll")) {
            return hoError("Unknown method " + method + ".");
        }
        List<String> cats = r.all("filters[OfferCategory.name][]"), countries = r.all("filters[Country.code][]");
        List<String> states = r.all("filters[Offer.status][]");
        List<Offer> list = offers.values().stream()
                .filter(o -> cats.isEmpty() || o.cats.stream().anyMatch(cats::contains))
                .filter(o -> countries.isEmpty() || o.countries.stream().anyMatch(countries::contains))
                .filter(o -> states.contains(o.status))
                .collect(Collectors.toList());
        for (String key : r.params.keySet()) {
            if (key.startsWith("sort[Offer.") && key.endsWith("]")) {
                String field = key.substring(11, key.length() - 1);
                // Only default_payout and name are sorted by their own values here. Any other
                // field falls back to the modified time, whereas HasOffers sorts by the field that
                // is named.
                Comparator<Offer> c = field.equals("default_payout") ? Comparator.comparingDouble(o -> parseMoney(o.payout))
                        : field.equals("name") ? Comparator.comparing(o -> o.name.toLowerCase()) : Comparator.comparingLong(o -> o.modified);
                list.sort(r.p(key).equalsIgnoreCase("desc") ? c.reversed() : c);
            }
        }
        int limit = Math.max(1, r.num("limit", 25)), pageNo = Math.max(1, r.num("page", 1));
        List<String> contain = r.all("contain[]");
        Map<String, Object> data = new LinkedHashMap<>();
        for (Offer o : page(list, pageNo - 1, limit)) {
            Map<String, Object> entry = obj("Offer", obj("id", String.valueOf(o.id), "name", o.name, "description", o.desc, "note", o.note,
                    "default_payout", o.payout, "offer_url", o.url, "status", o.status,
                    "modified", END_FMT.format(Instant.ofEpochMilli(o.modified))));
            if (contain.contains("Thumbnail")) {
                entry.put("Thumbnail", obj("thumbnail", url(r, o.thumb)));
            }
            if (contain.contains("Country")) {
                Map<String, Object> cs = new LinkedHashMap<>();
                o.countries.forEach(c -> cs.put(c, obj("code", c)));
                entry.put("Country", cs);
            }
            if (contain.contains("OfferCategory")) {
                Map<String, Object> cs = new LinkedHashMap<>();
                for (String c : o.cats) {
                    // Category ids here come from the name's hash modulo 1000, so two names can
                    // share an id and overwrite each other in this map. HasOffers keys each
                    // category by its own id.
                    cs.put(String.valueOf(Math.abs(c.hashCode() % 1000)), obj("name", c));
                }
                entry.put("OfferCategory", cs);
            }
            if (contain.contains("Advertiser")) {
                entry.put("Advertiser", obj("company", o.company));
            }
            data.put(String.valueOf(o.id), entry);
        }
        int pageCount = (list.size() + limit - 1) / limit;
        return StubServer.toJson(obj("response", obj("status", 1, "httpStatus", 200,
                "data", obj("page", pageNo, "current", data.size(), "count", list.size(), "pageCount", pageCount, "data", data),
                "errors", List.of(), "errorMessage", null)));
    }

    private static String hoError(String message) {
        return StubServer.toJson(obj("response", obj("status", -1, "httpStatus", 200, "data", "",
                "errors", List.of(obj("publicMessage", message)), "errorMessage", null)));
    }

    // ------------------------------------------------------------------ helpers

    private static final String NOT_SIGNED_IN = "Please sign in again.";

    /** An operation for the signed-in user: UserID with one of the access keys issued to it; sign is not checked. */
    private Function<StubServer.Req, String> signedIn(BiFunction<StubServer.Req, User, String> op) {
        return r -> {
            User u = users.get(r.p("UserID"));
            return u != null && !u.blocked && u.keys.contains(r.p("JWAccessKey")) ? op.apply(r, u) : fail(NOT_SIGNED_IN);
        };
    }

    private String session(User u, boolean created) {
        String key = newKey(u);
        return json("Status", "Success", "Message", "", "UserID", u.id, "JWAccessKey", key, "JWAccessSecret", u.secret,
                "NewUser", String.valueOf(created));
    }

    /** A new access key (kept with the earlier ones) and secret for a sign-in or sign-up. */
    private String newKey(User u) {
        String key = randomText(32, "0123456789abcdef");
        u.keys.add(key);
        u.secret = randomText(40, "0123456789abcdef");
        return key;
    }

    private User newUser(String email) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.email = email;
        do {
            u.invite = randomText(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        } while (byInvite(u.invite) != null);
        users.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> !email.isEmpty() && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private User byInvite(String code) {
        return users.values().stream().filter(u -> !code.isEmpty() && u.invite.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private List<Ticket> ticketsOf(String promo, String owner) {
        return tickets.stream().filter(t -> t.promo.equals(promo) && (owner == null || t.owner.equals(owner))).collect(Collectors.toList());
    }

    private boolean expired(Promo p) {
        return p.end <= System.currentTimeMillis();
    }

    private static String name(User u) {
        return u == null ? "" : (u.first + " " + u.last).trim();
    }

    private String inviteHeader(User u) {
        return (u.first.isEmpty() ? "Join me" : u.first + " asks you to join") + " and win prizes! Enter the invite code " + u.invite
                + " and we both get a free ticket.";
    }

    /** The list envelope with one page (PAGE_SIZE items) of all; Page counts from firstPage. */
    private static <T> String listPage(StubServer.Req r, String key, List<T> all, int firstPage, Function<T, Object> item) {
        List<Object> page = page(all, r.num("Page", firstPage) - firstPage, PAGE_SIZE).stream().map(item).collect(Collectors.toList());
        return json("Status", "Success", "Message", "", "TotalCount", all.size(), "PageSize", PAGE_SIZE, key, page);
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** Seed and stored URLs are relative to the server unless they carry a scheme. */
    private static String url(StubServer.Req r, String u) {
        return u.isEmpty() || u.contains("://") ? u : r.base + u;
    }

    /** Passwords are kept as SHA-1 hex; a password that is not already 40 hex digits is hashed first. */
    static String hashed(String pass) {
        if (pass.matches("[0-9a-fA-F]{40}")) {
            return pass.toLowerCase();
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(pass.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double parseMoney(String s) {
        try {
            return Double.parseDouble(s.replace("$", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String randomText(int n, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static String fail(String message) {
        return json("Status", "Failure", "Message", message);
    }

    // ------------------------------------------------------------------ seed

    /** Lines "kind|field|field…"; '#' starts a comment; day counts are relative to now (negative = past). */
    void load(List<String> lines) {
        long now = System.currentTimeMillis();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = Arrays.copyOf(line.split("\\|", -1), 16);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i] == null ? "" : f[i].trim();
            }
            switch (f[0]) {
                case "category": {
                    Category c = new Category();
                    c.id = f[1];
                    c.name = f[2];
                    c.image = f[3];
                    categories.put(c.id, c);
                    break;
                }
                case "promo": {
                    Promo p = new Promo();
                    p.id = f[1];
                    p.cat = f[2];
                    p.title = f[3];
                    p.name = f[4];
                    p.desc = f[5];
                    p.end = now + (long) (Double.parseDouble(f[6]) * DAY);
                    p.featured = f[7].equals("1");
                    p.price = f[8];
                    p.coupon = f[9].equals("1");
                    p.claimDelayHours = Integer.parseInt(f[10]);
                    p.capacity = Integer.parseInt(f[11]);
                    p.image = f[12];
                    p.strip = f[13];
                    p.product = f[14];
                    p.share = f[15];
                    promos.put(p.id, p);
                    break;
                }
                case "user": {
                    User u = new User();
                    u.id = f[1];
                    u.email = f[2];
                    u.pass = hashed(f[3]);
                    u.first = f[4];
                    u.last = f[5];
                    u.dob = f[6];
                    u.gender = Integer.parseInt(f[7]);
                    u.city = f[8];
                    u.state = f[9];
                    u.country = f[10];
                    u.invite = f[11];
                    u.photo = f[12];
                    u.fbId = f[13];
                    u.superuser = f[14].equals("1");
                    u.blocked = f[15].equals("1");
                    users.put(u.id, u);
                    nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
                    break;
                }
                case "follow":
                    follows.add(new String[] {f[1], f[2]});
                    break;
                case "ticket": {
                    Ticket t = newTicket(promos.get(f[1]), f[2], Integer.parseInt(f[3]), f[4]);
                    t.code = f[5];
                    t.task = f[6];
                    t.date = now + (long) (Double.parseDouble(f[7]) * DAY);
                    t.winner = f[8].equals("1");
                    break;
                }
                case "code": {
                    Code c = new Code();
                    c.code = f[1];
                    c.owner = f[2];
                    c.issuedFor = f[3];
                    c.issuedForId = f[4];
                    c.date = now + (long) (Double.parseDouble(f[5]) * DAY);
                    c.used = f[6].equals("1");
                    codes.put(c.code.toUpperCase(), c);
                    break;
                }
                case "task": {
                    Task t = new Task();
                    t.user = f[1];
                    t.title = f[2];
                    t.details = f[3];
                    t.codes = Integer.parseInt(f[4]);
                    t.date = now + (long) (Double.parseDouble(f[5]) * DAY);
                    tasks.add(t);
                    break;
                }
                case "offer": {
                    Offer o = new Offer();
                    o.id = Integer.parseInt(f[1]);
                    o.name = f[2];
                    o.desc = f[3];
                    o.note = f[4];
                    o.payout = f[5];
                    o.url = f[6];
                    o.status = f[7];
                    o.cats = List.of(f[8].split(","));
                    o.countries = List.of(f[9].split(","));
                    o.thumb = f[10];
                    o.company = f[11];
                    o.modified = now + (long) (Double.parseDouble(f[12]) * DAY);
                    offers.put(o.id, o);
                    break;
                }
                case "place":
                    places.add(Arrays.copyOfRange(f, 1, 8));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown seed line: " + line);
            }
        }
    }
}
