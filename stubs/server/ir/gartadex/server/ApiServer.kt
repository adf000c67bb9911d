// The project's own API server, a small working replacement for the app's web API, which can't be
// had here. It answers every endpoint of WebService/ApiInterface that the app calls (all but
// auth/register) and the blog pages, from an in-memory store seeded from stubs/server/seed.json.
// One-time codes go to the log, a plain stand-in for the SMS gateway (read them with otpFor).
package ir.gartadex.server

import com.google.gson.Gson
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class User(var id: Int = 0, var mobile: String = "", var first_name: String = "", var last_name: String = "",
           var email: String = "", var address: String = "", var avatar: String = "", var type: Int = 0,
           var group_id: Int = 0, var token: String? = null)

class Group(var id: Int = 0, var name: String = "", var description: String = "", var priority: Int = 0,
            var visits: Int = 0, var index_pic: String = "")

class Market(var id: Int = 0, var owner_id: Int = 0, var title: String = "", var slogan: String = "",
             var description: String = "", var phone1: String = "", var phone2: String = "", var telegram: String = "",
             var website: String = "", var address: String = "", var type: Int = 0, var score: Int = 0,
             var logo: String = "", var banner: String = "", var verified: Int = 1,
             var followers: MutableSet<Int> = HashSet())

class Product(var id: Int = 0, var market_id: Int = 0, var group_id: Int = 0, var title: String = "",
              var brief_description: String = "", var description: String = "", var sale_price: String = "",
              var discount_percent: Int = 0, var is_offer: Int = 0, var currency_unit: Int = 1, var features: MutableList<String> = MutableList(4) { "" },
              var picture: String = "", var pictures: MutableList<String> = ArrayList(), var hits: Int = 0,
              var likers: MutableSet<Int> = HashSet()) {
    /** sale_price is "general,wholesaler,retailer"; lists show the general one. */
    fun prices() = (sale_price.split(",") + listOf("", "", "")).take(3)
    fun price() = prices()[0].trim().toIntOrNull() ?: 0
    fun discountPrice() = if (discount_percent > 0) price() * (100 - discount_percent) / 100 else 0
}

class Comment(var id: Int = 0, var target: String = "", var target_id: Int = 0, var user_id: Int = 0,
              var text: String = "", var date: String = "")

class Message(var id: Int = 0, var sender_id: Int = 0, var text: String = "", var is_seen: Int = 0, var date: String = "")

class Conversation(var id: Int = 0, var market_id: Int = 0, var user_id: Int = 0,
                   var messages: MutableList<Message> = ArrayList())

class Notification(var id: Int = 0, var user_id: Int = 0, var title: String = "", var description: String = "",
                   var date: String = "")

class Store(var users: MutableList<User> = ArrayList(), var groups: MutableList<Group> = ArrayList(),
            var markets: MutableList<Market> = ArrayList(), var products: MutableList<Product> = ArrayList(),
            var comments: MutableList<Comment> = ArrayList(), var conversations: MutableList<Conversation> = ArrayList(),
            var notifications: MutableList<Notification> = ArrayList(), var pages: MutableMap<String, String> = HashMap(),
            var currencies: MutableMap<Int, String> = HashMap())

class ApiServer(seed: File = File("stubs/server/seed.json"), private val pictures: File = File("stubs/server/uploads")) {
    private val gson = Gson()
    val store: Store = gson.fromJson(seed.readText(), Store::class.java)
    private val otps = HashMap<String, String>()
    private val uploads: File = Files.createTempDirectory("uploads").toFile()
    private var http: NanoHTTPD? = null
    var base = ""
        private set
    /** Paths below api/v1/ starting with one of these answer 500 with no JSON, as a failing server does. */
    val broken: MutableSet<String> = CopyOnWriteArraySet()
    /** While set, every answer waits until it opens, as over a slow network. */
    @Volatile var hold: CountDownLatch? = null

    /** The one-time code last sent to this number. */
    fun otpFor(mobile: String): String? = synchronized(this) { otps[mobile] }

    /** Binds 127.0.0.1 (port 0: a free one) and returns the base address. */
    fun start(port: Int = 0): String {
        val server = object : NanoHTTPD("127.0.0.1", port) {
            override fun serve(session: IHTTPSession): Response = handle(session)
        }
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
        http = server
        base = "http://127.0.0.1:${server.listeningPort}"
        return base
    }

    fun stop() {
        http?.stop()
    }

    private fun handle(s: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        val files = HashMap<String, String>()
        if (s.method == NanoHTTPD.Method.POST) s.parseBody(files)
        val params = s.parameters.mapValues { it.value.firstOrNull() ?: "" }.toMutableMap()
        // NanoHTTPD keeps every multipart part with a Content-Type as a file: one without a file
        // name is a text field (UTF-8)
        files.entries.removeIf { (part, temp) -> params[part].isNullOrEmpty().also { if (it) params[part] = if (temp.isEmpty()) "" else File(temp).readText() } }
        hold?.await(10, TimeUnit.SECONDS)
        val path = s.uri.trim('/')
        if (broken.any { path.removePrefix("api/v1/").startsWith(it) })
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", "")
        if (path.startsWith("uploads/")) {
            val name = File(path).name
            val file = File(uploads, name).takeIf { it.isFile } ?: File(pictures, name)
            if (!file.isFile) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "")
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.getMimeTypeForFile(name),
                    file.inputStream(), file.length())
        }
        synchronized(this) {
            if (path.startsWith("blog/post/")) {
                val page = store.pages[path.removePrefix("blog/post/")] ?: "<p>صفحه یافت نشد</p>"
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=utf-8", page)
            }
            val auth = s.headers["authorization"]
            val me = if (auth == null) null else store.users.find { it.token != null && auth == "Bearer ${it.token}" }
            val reply = if (auth != null && me == null) fail("لطفا دوباره وارد شوید")
            else route(path.removePrefix("api/v1/"), params, files, me)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", gson.toJson(reply))
        }
    }

    private fun route(path: String, p: Map<String, String>, files: Map<String, String>, me: User?): Any {
        when (path) {
            "auth/login" -> return login(p["mobile"] ?: "")
            "auth/otp/verify" -> return verify(p["otp"] ?: "", p["mobile"] ?: "")
            "groups/info" -> return ok("", "results" to store.groups.sortedBy { it.priority }.map {
                mapOf("id" to it.id, "group_name" to it.name, "group_description" to it.description,
                        "priority" to it.priority, "visits" to it.visits)
            })
            "products/filter" -> return ok("", "result" to filter(p).map { product(it) })
        }
        path.at("groups/group/#/#")?.let { (id, count) -> return groupDetail(id, count, me) }
        path.at("products/similar/#/#")?.let { (id, count) ->
            val of = store.products.find { it.id == id } ?: return fail("محصول یافت نشد")
            return ok("", "result" to store.products.filter { it.group_id == of.group_id && it.id != id }.take(count).map { product(it) })
        }
        path.at("(?:products|markets)/comment/#")?.let { return ok("", "result" to comments(path.substringBefore('/'), it[0])) }
        if (me == null) return fail("لطفا وارد شوید")
        return when (path) {
            "users" -> ok("", "results" to profile(me))
            "user/update" -> {
                me.first_name = p["first_name"] ?: me.first_name; me.last_name = p["last_name"] ?: me.last_name
                me.email = p["email"] ?: me.email
                ok("اطلاعات شما ذخیره شد")
            }
            "users/edit" -> {
                me.first_name = p["first_name"] ?: ""; me.last_name = p["last_name"] ?: ""
                me.email = p["email"] ?: ""; me.address = p["address"] ?: ""
                save(files, p, "avatar")?.let { me.avatar = it }
                ok("اطلاعات شما ذخیره شد")
            }
            "user/type/update" -> {
                val type = p["type"]?.toIntOrNull() ?: 0
                if (type !in 5..7) return fail("نوع کاربری نامعتبر است")
                me.type = type
                if (type != 5) me.group_id = 8
                ok("نوع کاربری ثبت شد")
            }
            "notifications" -> {
                val list = store.notifications.filter { it.user_id == 0 || it.user_id == me.id }
                if (list.isEmpty()) fail("اعلانی وجود ندارد")
                else ok("", "result" to list.map { mapOf("id" to it.id, "title" to it.title, "description" to it.description, "date" to it.date) })
            }
            "products/favorites" -> {
                val list = store.products.filter { me.id in it.likers }
                if (list.isEmpty()) fail("محصولی در علاقه مندی های شما نیست")
                else ok("", "result" to mapOf("counts" to list.size, "products" to list.map { product(it) }))
            }
            "markets/favorites" -> {
                val list = store.markets.filter { me.id in it.followers }
                if (list.isEmpty()) fail("فروشگاهی در علاقه مندی های شما نیست")
                else ok("", "result" to mapOf("counts" to list.size, "markets" to list.map {
                    mapOf("id" to it.id, "title" to it.title, "score" to it.score, "picture" to url(it.logo))
                }))
            }
            "markets/mymarket" -> store.markets.find { it.owner_id == me.id }?.let { ok("", "result" to market(it, me)) }
                    ?: fail("فروشگاهی برای شما ثبت نشده است")
            "markets/search" -> ok("", "result" to store.markets.filter { it.title.contains(p["searchToken"] ?: "") }.map { m ->
                mapOf("id" to m.id, "title" to m.title, "score" to m.score, "banner" to url(m.banner), "picture" to url(m.logo),
                        "products_count" to store.products.count { it.market_id == m.id }.toString(),
                        "followers_count" to m.followers.size.toString(), "is_favorite" to (me.id in m.followers),
                        "groups" to groupsOf(m).map { mapOf("id" to it.id, "title" to it.name) })
            })
            "markets/chat" -> {
                val list = store.conversations.filter { canRead(it, me) && it.messages.isNotEmpty() }
                if (list.isEmpty()) fail("گفتگویی یافت نشد")
                else ok("", "results" to list.map { c ->
                    val market = store.markets.first { it.id == c.market_id }
                    val customer = store.users.first { it.id == c.user_id }
                    if (customer.id == me.id) mapOf("id" to c.id, "user" to market.title, "avatar" to url(market.logo), "date" to c.messages.last().date)
                    else mapOf("id" to c.id, "user" to name(customer), "avatar" to url(customer.avatar), "date" to c.messages.last().date)
                })
            }
            "users/market/save" -> {
                if (store.markets.any { it.owner_id == me.id }) return fail("شما قبلا فروشگاه ثبت کرده اید")
                if (p["title"].isNullOrBlank()) return fail("عنوان فروشگاه الزامی است")
                val market = Market(id = nextId(store.markets.map { it.id }), owner_id = me.id)
                store.markets.add(market)
                fillMarket(market, p, files)
                ok("فروشگاه ثبت شد")
            }
            "products/create" -> {
                val market = store.markets.find { it.id == p["market_id"]?.toIntOrNull() && it.owner_id == me.id }
                        ?: return fail("فروشگاه شما یافت نشد")
                val product = Product(id = nextId(store.products.map { it.id }), market_id = market.id)
                store.products.add(product)
                fillProduct(product, p, files)
                ok("محصول ثبت شد")
            }
            else -> ownerRoutes(path, p, files, me)
        }
    }

    private fun ownerRoutes(path: String, p: Map<String, String>, files: Map<String, String>, me: User): Any {
        path.at("markets/market/#")?.let { (id) ->
            return store.markets.find { it.id == id }?.let { ok("", "result" to market(it, me)) } ?: fail("فروشگاه یافت نشد")
        }
        path.at("markets/edit/#")?.let { (id) ->
            val market = store.markets.find { it.id == id && it.owner_id == me.id } ?: return fail("فروشگاه شما یافت نشد")
            fillMarket(market, p, files)
            return ok("فروشگاه ویرایش شد")
        }
        path.at("markets/favorite/#")?.let { (id) ->
            val market = store.markets.find { it.id == id } ?: return fail("فروشگاه یافت نشد")
            return favorite(market.followers, me)
        }
        path.at("markets/products/#/#")?.let { (id, except) ->
            return ok("", "result" to store.products.filter { it.market_id == id && it.id != except }.map { product(it) })
        }
        path.at("markets/new/products/have_discount/#")?.let { (id) ->
            return ok("", "result" to store.products.filter { it.market_id == id && it.discount_percent > 0 }.map { product(it) })
        }
        path.at("(?:products|markets)/comment/#/save")?.let { (id) ->
            if (p["comment"].isNullOrBlank()) return fail("متن نظر خالی است")
            val kind = path.substringBefore('/')
            store.comments.add(Comment(nextId(store.comments.map { it.id }), kind.removeSuffix("s"), id, me.id, p["comment"]!!, now()))
            return ok("نظر شما ثبت شد", "result" to comments(kind, id))
        }
        path.at("markets/#/messages/#")?.let { (market, cid) ->
            val conversation = conversation(market, cid, me) ?: return emptyMap<String, Any>()
            conversation.messages.filter { it.sender_id != me.id }.forEach { it.is_seen = 1 }
            if (conversation.messages.isEmpty()) return emptyMap<String, Any>()
            return mapOf("results" to conversation.messages.map {
                mapOf("id" to it.id, "sender" to (if (it.sender_id == me.id) "me" else "other"), "message" to it.text,
                        "is_seen" to it.is_seen, "from_name" to name(store.users.first { u -> u.id == it.sender_id }))
            })
        }
        path.at("markets/#/messages/send/#")?.let { (market, cid) ->
            if (p["message"].isNullOrBlank()) return mapOf("error" to true, "message" to "پیام خالی قابل ارسال نیست")
            var conversation = conversation(market, cid, me)
            if (conversation == null) {
                if (cid != 0 || store.markets.none { it.id == market }) return mapOf("error" to true, "message" to "گفتگو یافت نشد")
                conversation = Conversation(nextId(store.conversations.map { it.id }), market, me.id)
                store.conversations.add(conversation)
            }
            conversation.messages.add(Message(conversation.messages.size + 1, me.id, p["message"]!!, 0, now()))
            return ok("پیام ارسال شد")
        }
        val product = path.at("products/(?:product|edit|favorite|update|delete)/#")?.let { (id) -> store.products.find { it.id == id } }
                ?: return fail("محصول یافت نشد")
        val owner = store.markets.any { it.id == product.market_id && it.owner_id == me.id }
        return when (path.split('/')[1]) {
            "product" -> { product.hits++; ok("", "result" to productProfile(product, me)) }
            "favorite" -> favorite(product.likers, me)
            "edit" -> if (!owner) fail("این محصول متعلق به شما نیست") else ok("", "result" to productEdit(product))
            "update" -> if (!owner) fail("این محصول متعلق به شما نیست") else { fillProduct(product, p, files); ok("محصول ویرایش شد") }
            else -> if (!owner) fail("این محصول متعلق به شما نیست") else { store.products.remove(product); ok("محصول حذف شد") }
        }
    }

    /** Adds me to a market's followers or a product's likers, or takes me out when I am there. */
    private fun favorite(fans: MutableSet<Int>, me: User) =
            ok(if (fans.remove(me.id)) "از علاقه مندی ها حذف شد" else { fans.add(me.id); "به علاقه مندی ها افزوده شد" })

    /** The numbers in this path where the pattern has #, or null when it doesn't match. */
    private fun String.at(pattern: String) = Regex(pattern.replace("#", "(\\d+)")).matchEntire(this)?.groupValues?.drop(1)?.map { it.toInt() }

    private fun login(mobile: String): Any {
        if (!Regex("09\\d{9}").matches(mobile)) return fail("شماره تلفن همراه معتبر نیست")
        val user = store.users.find { it.mobile == mobile }
                ?: User(id = nextId(store.users.map { it.id }), mobile = mobile).also { store.users.add(it) }
        val otp = (1000 + Random().nextInt(9000)).toString()
        otps[mobile] = otp
        println("[sms] to $mobile: your code is $otp")
        return userReply(user, "کد فعالسازی پیامک شد")
    }

    private fun verify(otp: String, mobile: String): Any {
        if (otp.isEmpty() || otps[mobile] != otp) return fail("کد فعالسازی اشتباه است")
        otps.remove(mobile)
        val user = store.users.first { it.mobile == mobile }
        user.token = UUID.randomUUID().toString()
        return userReply(user, "خوش آمدید")
    }

    private fun userReply(user: User, message: String): Any {
        val market = store.markets.find { it.owner_id == user.id }
        return ok(message, "token" to (user.token ?: ""), "id" to user.id, "group_id" to user.group_id,
                "first_name" to user.first_name, "last_name" to user.last_name, "mobile" to user.mobile,
                "avatar" to url(user.avatar), "type" to user.type, "market_id" to (market?.id ?: 0),
                "market_name" to (market?.title ?: ""), "market_verified" to (market?.verified ?: 0))
    }

    private fun profile(me: User) = mapOf("id" to me.id, "first_name" to me.first_name, "last_name" to me.last_name,
            "mobile" to me.mobile, "picture" to url(me.avatar), "email" to me.email, "address" to me.address,
            "group" to mapOf("id" to me.group_id, "title" to if (me.group_id == 8) "فروشنده" else "کاربر"),
            "markets" to store.markets.filter { it.owner_id == me.id }.map {
                mapOf("id" to it.id, "title" to it.title, "picture" to url(it.logo), "is_verified" to it.verified)
            })

    private fun groupDetail(id: Int, count: Int, me: User?): Any {
        val group = store.groups.find { it.id == id } ?: return fail("دسته بندی یافت نشد")
        val products = store.products.filter { it.group_id == id }
        val markets = store.markets.filter { m -> products.any { it.market_id == m.id } }
        val offers = markets.filter { m -> products.any { it.market_id == m.id && it.discount_percent > 0 } }
        fun brief(m: Market) = mapOf("id" to m.id, "title" to m.title, "score" to m.score, "logo" to picture(m.logo),
                "picture" to picture(m.banner), "is_favorite" to if (me != null && me.id in m.followers) "1" else "0")
        val slides = markets.filter { it.banner.isNotEmpty() }.map { mapOf("market_id" to it.id, "product_id" to 0, "path" to url(it.banner)) } +
                products.filter { it.picture.isNotEmpty() }.take(3).map { mapOf("market_id" to 0, "product_id" to it.id, "path" to url(it.picture)) }
        return ok("", "results" to mapOf("group_index_pic" to url(group.index_pic), "group_pictures" to slides,
                "group_products" to (if (count == 0) products else products.take(count)).map { product(it) },
                "products_count" to products.size, "markets" to markets.map { brief(it) },
                "markets_with_offer" to offers.map { brief(it) }, "market_count" to markets.size))
    }

    private fun filter(p: Map<String, String>): List<Product> {
        val price = p["price"]?.split(",")?.map { it.trim().toIntOrNull() }
        val groups = p["groups"]?.split(",")?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.isNotEmpty() }
        val score = p["market_score"]?.takeIf { it.isNotBlank() }?.let { gson.fromJson(it, Map::class.java) }
        val values = score?.get("value")?.toString()?.split(",")?.map { it.trim().toInt() }
        return store.products.filter { product ->
            val marketScore = store.markets.find { it.id == product.market_id }?.score ?: 0
            product.title.contains(p["name"] ?: "") &&
                    (price == null || ((price.getOrNull(0) ?: 0) <= product.price() && product.price() <= (price.getOrNull(1) ?: Int.MAX_VALUE))) &&
                    (groups == null || product.group_id in groups) &&
                    (values == null || when (score["operator"]) {
                        "<" -> marketScore < values[0]
                        ">" -> marketScore > values[0]
                        "=" -> marketScore == values[0]
                        else -> marketScore >= values[0] && marketScore <= values.last()
                    })
        }
    }

    private fun product(it: Product): Map<String, Any> = mapOf("id" to it.id, "title" to it.title, "hits" to it.hits,
            "sale_price" to it.prices()[0], "discount_percent" to it.discount_percent, "discount_price" to it.discountPrice(),
            "discount_amount" to (if (it.discount_percent > 0) it.price() - it.discountPrice() else 0),
            "market_id" to it.market_id, "market_name" to (store.markets.find { m -> m.id == it.market_id }?.title ?: ""),
            "picture" to url(it.picture), "index_picture" to url(it.picture), "pictures" to it.pictures.map { url(it) })

    private fun productProfile(it: Product, me: User): Map<String, Any> {
        val market = store.markets.first { m -> m.id == it.market_id }
        return product(it) + mapOf("hits" to it.hits.toString(), "brief_description" to it.brief_description,
                "description" to it.description, "market_logo" to url(market.logo), "group" to groupName(it.group_id),
                "group_id" to it.group_id, "market" to market.title, "market_score" to market.score,
                "market_phones" to mapOf("phone1" to market.phone1, "phone2" to market.phone2),
                "market_is_favor" to (if (me.id in market.followers) 1 else 0), "product_is_favor" to (if (me.id in it.likers) 1 else 0),
                "followers_count" to it.likers.size, "feature_title_1" to it.features[0], "feature_value_1" to it.features[1],
                "feature_title_2" to it.features[2], "feature_value_2" to it.features[3])
    }

    private fun productEdit(it: Product): Map<String, Any> {
        val (general, wholesaler, retailer) = it.prices()
        return productProfile(it, User()) + mapOf("hits" to it.hits, "is_offer" to it.is_offer,
                "sale_price" to mapOf("general" to general, "wholesaler" to wholesaler, "retailer" to retailer),
                "currency_unit" to mapOf("id" to it.currency_unit, "title" to (store.currencies[it.currency_unit] ?: "")))
    }

    private fun market(m: Market, me: User) = mapOf("id" to m.id, "title" to m.title, "slogan" to m.slogan,
            "description" to m.description, "address" to m.address, "banner" to url(m.banner), "picture" to url(m.logo),
            "followers_count" to m.followers.size, "is_favorite" to (if (me.id in m.followers) 1 else 0),
            "is_owner" to (if (m.owner_id == me.id) 1 else 0), "score" to m.score, "telegram" to m.telegram,
            "website" to m.website, "type" to m.type, "phone_numbers" to mapOf("phone1" to m.phone1, "phone2" to m.phone2),
            "group" to groupsOf(m).map { mapOf("id" to it.id, "title" to it.name) }, "groups" to groupsOf(m).map { it.name })

    private fun fillMarket(m: Market, p: Map<String, String>, files: Map<String, String>) {
        m.title = p["title"] ?: m.title; m.slogan = p["banner"] ?: m.slogan; m.description = p["description"] ?: m.description
        m.phone1 = p["phone1"] ?: m.phone1; m.phone2 = p["phone2"] ?: m.phone2; m.telegram = p["telegram"] ?: m.telegram
        m.website = p["website"] ?: m.website; m.address = p["address"] ?: m.address
        m.type = p["type"]?.toIntOrNull() ?: m.type
        save(files, p, "logo")?.let { m.logo = it }
        // NanoHTTPD appends a number to a part name that holds brackets
        files.keys.firstOrNull { it.startsWith("market_pictures[") }?.let { save(files, p, it) }?.let { m.banner = it }
    }

    private fun fillProduct(product: Product, p: Map<String, String>, files: Map<String, String>) {
        product.title = p["name"] ?: product.title; product.description = p["description"] ?: product.description
        product.sale_price = p["sale_price"] ?: product.sale_price
        product.discount_percent = p["discount_percent"]?.toIntOrNull() ?: 0
        product.is_offer = p["is_offer"]?.toIntOrNull() ?: product.is_offer
        product.currency_unit = p["currency_unit"]?.toIntOrNull() ?: product.currency_unit
        product.group_id = p["group_id"]?.toIntOrNull() ?: product.group_id
        product.features = mutableListOf("feature_title_1", "feature_value_1", "feature_title_2", "feature_value_2").map { p[it] ?: "" }.toMutableList()
        save(files, p, "picture")?.let { product.picture = it }
        files.keys.filter { it.startsWith("pictures[") }.sorted().forEach { key -> save(files, p, key)?.let { product.pictures.add(it) } }
    }

    /** Keeps an uploaded part under /uploads/ and returns its name there. */
    private fun save(files: Map<String, String>, p: Map<String, String>, part: String): String? {
        val temp = files[part] ?: return null
        val name = "${UUID.randomUUID()}-${File(p[part] ?: "upload").name}"
        File(temp).copyTo(File(uploads, name))
        return name
    }

    private fun conversation(market: Int, cid: Int, me: User) =
            if (cid != 0) store.conversations.find { it.id == cid && canRead(it, me) }
            else store.conversations.find { it.market_id == market && it.user_id == me.id }

    private fun canRead(c: Conversation, me: User) = c.user_id == me.id || store.markets.any { it.id == c.market_id && it.owner_id == me.id }

    /** kind is the path's "products" or "markets"; a comment's target is "product" or "market". */
    private fun comments(kind: String, id: Int) = store.comments.filter { it.target == kind.removeSuffix("s") && it.target_id == id }.map { c ->
        val writer = store.users.first { it.id == c.user_id }
        mapOf("id" to c.id, "comment" to c.text, "user" to name(writer), "avatar" to url(writer.avatar), "date" to c.date)
    }

    private fun groupsOf(m: Market) = store.groups.filter { g -> store.products.any { it.market_id == m.id && it.group_id == g.id } }

    private fun groupName(id: Int) = store.groups.find { it.id == id }?.name ?: ""

    private fun name(u: User) = "${u.first_name} ${u.last_name}".trim()

    private fun picture(name: String) = mapOf("path" to url(name), "file_name" to name, "disk_name" to name,
            "extension" to name.substringAfterLast('.', ""), "content_type" to "image/png")

    private fun url(name: String) = if (name.isEmpty()) "" else "$base/uploads/$name"

    private fun nextId(ids: List<Int>) = (ids.maxOrNull() ?: 0) + 1

    private fun now() = SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date())

    private fun ok(message: String, vararg fields: Pair<String, Any>) = mapOf("success" to 1, "message" to message) + fields

    private fun fail(message: String) = mapOf("success" to 0, "message" to message)
}
