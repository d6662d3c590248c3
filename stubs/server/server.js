// Stand-in for the app's backend: the REST API under /api, the image files and the socket.io
// events, on one loopback port. Usage: node stubs/server <port> <data.json>
// The data file is read once and kept in memory; every change lives until the process ends.
const fs = require('fs');
const http = require('http');
const zlib = require('zlib');
const express = require('express');
const jwt = require('jsonwebtoken');

const SECRET = 'YOUR_JWT_SECRET';
const PAGE = 6;              // first page of the newsfeed and the notifications, as the app assumes
const EXP_PER_REDEEM = 10;
const LEVELS = [0, 15, 37, 63, 91, 122, 155, 189, 224, 261, 300, 339, 380, 421, 464, 508, 552, 597, 643,
    690, 737, 786, 835, 884, 935, 985, 1037, 1089, 1142, 1195, 1249, 1303, 1358, 1414, 1469, 1526, 1583,
    1640, 1698, 1756, 1815, 1874, 1934, 1994, 2054, 2115, 2177, 2238, 2300, 2363, 2426];

const [port = '0', file = __dirname + '/data/sample.json'] = process.argv.slice(2);
const db = JSON.parse(fs.readFileSync(file, 'utf8'));
for (const k of ['users', 'companies', 'branches', 'coupons', 'loyalties', 'visits', 'badges', 'users_badges',
    'friends', 'follows', 'used_coupons', 'notifications', 'views', 'reports', 'pushes']) db[k] = db[k] || [];

// Dates in the data may be relative to the start: "+3d", "-2h", "-30m".
const now = () => Date.now();
const iso = (t = now()) => new Date(t).toISOString();
const start = now();
(function relativeDates(o) {
    for (const [k, v] of Object.entries(o)) {
        const m = typeof v === 'string' && /^([+-]\d+)([mhd])$/.exec(v);
        if (m) o[k] = iso(start + m[1] * { m: 60e3, h: 3600e3, d: 86400e3 }[m[2]]);
        else if (v && typeof v === 'object') relativeDates(v);
    }
})(db);
const time = (s) => Date.parse(s);
const issued = {};  // ids are never given twice, so a notification never points at a newer row
const nextId = (list, key) => (issued[key] = list.reduce((max, r) => Math.max(max, r[key]), issued[key] || 0) + 1);

// ---- lookups ----
const byId = (list, key, id) => db[list].find((r) => r[key] === Number(id));
const user = (id) => byId('users', 'user_id', id);
const branch = (id) => byId('branches', 'branch_id', id);
const company = (id) => byId('companies', 'company_id', id);
const coupon = (id) => byId('coupons', 'coupon_id', id);
const friendship = (one, two) => db.friends.find((f) => f.user_one_id === one && f.user_two_id === two);
const follows = (one, two) => (friendship(one, two) || {}).operation_id === 1;
const level = (exp) => Math.max(0, Math.min(49, LEVELS.filter((min) => min <= exp).length - 1));
const expired = (c) => time(c.end_date) < now();
const earned = (u) => db.users_badges.filter((ub) => ub.user_id === u.user_id);

function km(lat1, lng1, lat2, lng2) {
    const rad = Math.PI / 180, dLat = (lat2 - lat1) * rad, dLng = (lng2 - lng1) * rad;
    const a = Math.sin(dLat / 2) ** 2 + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLng / 2) ** 2;
    return 12742 * Math.asin(Math.sqrt(a));
}
const fold = (s) => String(s).normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();

// ---- rows as the app's callers read them ----
let base = '';  // http://host:port/ of the current request, for absolute image URLs

function userRow(u, me) {
    const f = me && friendship(me.user_id, u.user_id);
    return {
        user_id: u.user_id, names: u.names, surnames: u.surnames, facebook_key: u.facebook_key || null,
        main_image: base + 'users/' + (u.image || u.user_id + '.png'), privacy_status: u.privacy_status,
        exp: u.exp, level: level(u.exp), is_friend: !!f && f.operation_id === 1, operation_id: f ? f.operation_id : 5,
    };
}

function branchRow(b, me, lat, lng) {
    const co = company(b.company_id);
    const row = {
        branch_id: b.branch_id, company_id: b.company_id, name: b.name, logo: co.logo, banner: co.banner,
        about: co.about, adults_only: !!co.adults_only, branch_location_id: b.branch_location_id || b.branch_id,
        category_id: b.category_id, subcategory_id: b.subcategory_id, address: b.address, city: b.city,
        state: b.state, phone: b.phone, latitude: b.latitude, longitude: b.longitude,
        following: !!me && db.follows.some((f) => f.user_id === me.user_id && f.branch_id === b.branch_id),
    };
    if (lat !== undefined) row.distance = km(lat, lng, b.latitude, b.longitude);
    return row;
}

function couponRow(c, me, lat, lng) {
    const b = branch(c.branch_id), co = company(b.company_id);
    const row = {
        coupon_id: c.coupon_id, branch_id: b.branch_id, company_id: co.company_id, name: b.name,
        description: c.description, logo: co.logo, branch_folio: b.folio, is_global: !!c.is_global,
        category_id: b.category_id, available: c.available, start_date: c.start_date, exp: c.end_date,
        total_likes: (c.likes || []).length, user_like: (c.likes || []).includes(me.user_id),
        latitude: b.latitude, longitude: b.longitude,
        coupon_folio: `${b.folio}-${c.coupon_id}`, limit: String(c.limit || ''), coupon_category_id: b.category_id,
    };
    if (lat !== undefined) row.distance = km(lat, lng, b.latitude, b.longitude);
    return row;
}

function loyaltyRow(l, me) {
    const v = db.visits.find((r) => r.loyalty_id === l.loyalty_id && r.user_id === me.user_id);
    return {
        loyalty_id: l.loyalty_id, owner_id: l.owner_id, company_id: l.company_id, name: l.name,
        description: l.description, type: l.type, goal: l.goal, is_global: !!l.is_global, end_date: l.end_date,
        logo: l.logo || null, visit: v ? v.visit : null,
    };
}

function usedRow(uc, me) {
    const u = user(uc.user_id), c = coupon(uc.coupon_id), b = branch(uc.branch_id);
    return Object.assign(userRow(u, me), {
        clients_coupon_id: uc.clients_coupon_id, coupon_id: uc.coupon_id, branch_id: b.branch_id,
        company_id: b.company_id, branch_name: b.name, logo: company(b.company_id).logo, name: c.description,
        used_date: uc.used_date, total_likes: (uc.likes || []).length, user_like: (uc.likes || []).includes(me.user_id),
    });
}

function notificationRow(n, me) {
    const l = user(n.launcher_id), c = user(n.catcher_id);
    const other = n.catcher_id === me.user_id ? l : c;
    const row = {
        notification_id: n.notification_id, type: n.type, launcher_id: l.user_id, catcher_id: c.user_id,
        launcher_name: l.names, launcher_surnames: l.surnames, catcher_name: c.names, catcher_surnames: c.surnames,
        launcher_image: userRow(l).main_image, catcher_image: userRow(c).main_image, read: !!n.read,
        notification_date: n.notification_date || null, object_id: n.object_id,
        is_friend: follows(me.user_id, other.user_id), branches_name: null, branch_id: null, company_id: null, operation_id: null,
    };
    if (n.type === 'friend') {
        const f = db.friends.find((r) => r.friends_id === n.object_id);
        if (!f) return null;  // a declined request or an unfollow takes its notification away
        row.operation_id = f.operation_id;
    } else {
        const uc = db.used_coupons.find((r) => r.clients_coupon_id === n.object_id), b = uc && branch(uc.branch_id);
        if (!b) return null;
        Object.assign(row, { branches_name: b.name, branch_id: b.branch_id, company_id: b.company_id });
        const f = friendship(me.user_id, other.user_id);
        row.operation_id = f ? f.operation_id : null;
    }
    return row;
}

function badgeRow(badge, u) {
    const ub = earned(u).find((r) => r.badge_id === badge.badge_id);
    const row = { badge_id: badge.badge_id, name: badge.name, info: badge.info, type: badge.type, earned: !!ub };
    if (ub) Object.assign(row, { user_id: u.user_id, reward_date: ub.reward_date, users_badges_id: ub.users_badges_id });
    return row;
}

function notify(type, recipient, launcher_id, catcher_id, object_id) {
    db.notifications.push({
        notification_id: nextId(db.notifications, 'notification_id'), type, user_id: recipient,
        launcher_id, catcher_id, object_id, read: false, notification_date: iso(),
    });
}

// ---- the API ----
const app = express();
const api = express.Router();
app.use(express.json());
app.use((req, res, next) => { base = `http://${req.headers.host}/`; next(); });
app.use('/api', api);

const OPEN = new Set(['/user/login/facebook', '/company/branch/nearest']);
api.use((req, res, next) => {
    try {
        req.me = user(jwt.verify(req.get('Authorization') || '', SECRET, { algorithms: ['HS256'] }).id);
    } catch (e) { req.me = null; }
    if (req.me || OPEN.has(req.path.replace(/\/$/, ''))) return next();
    res.status(401).json({ message: 'unauthorized' });
});
const num = (v) => (v === undefined || v === '' ? undefined : Number(v));
const page = (rows, offset, size) => rows.slice(Number(offset) || 0, (Number(offset) || 0) + size);
const data = (res, d) => res.json({ data: d });
const notFound = (res) => res.status(404).json({ message: 'not found' });

// Login and settings
api.post('/user/login/facebook', (req, res) => {
    const g = req.body || {};
    if (!g.id) return res.status(400).json({ message: 'id required' });
    let u = db.users.find((r) => r.facebook_key === String(g.id));
    if (!u) {
        u = {
            user_id: nextId(db.users, 'user_id'), facebook_key: String(g.id),
            names: [g.first_name, g.middle_name].filter(Boolean).join(' ') || g.name || '', surnames: g.last_name || '',
            email: g.email || '', birthday: g.birthday || '', gender: g.gender || '', privacy_status: 0, exp: 0,
            first_using: true, first_follower: true, first_following: true, first_company_fav: true,
        };
        db.users.push(u);
    }
    res.json({ token: jwt.sign({ id: u.user_id }, SECRET, { algorithm: 'HS256' }) });
});
api.get('/user/flags/get', (req, res) => {
    const u = req.me;
    const flag = (name) => u[name] !== false;
    data(res, [{ privacy_status: u.privacy_status, first_using: flag('first_using'), first_follower: flag('first_follower'),
        first_following: flag('first_following'), first_company_fav: flag('first_company_fav') }]);
});
api.post('/user/device_token/set', (req, res) => {
    req.me.device_token = String(req.body.device_token || '');
    res.json({ message: 'success' });
});
api.post('/user/privacy_status/set', (req, res) => {
    req.me.privacy_status = Number(req.body.privacy_status) ? 1 : 0;
    res.json({ message: 'success' });
});

// Branches
api.post('/company/branch/nearest', (req, res) => {
    const lat = Number(req.query.latitude), lng = Number(req.query.longitude), radius = Number(req.query.radio) || 10;
    const filters = (req.body && req.body.filterArray) || [];
    data(res, db.branches.filter((b) => !filters.length || filters.includes(b.subcategory_id))
        .map((b) => branchRow(b, req.me, lat, lng)).filter((r) => r.distance <= radius)
        .sort((a, b) => a.distance - b.distance));
});
api.get('/company/branch/search', (req, res) => {
    const text = fold(req.query.text || '');
    data(res, db.branches.filter((b) => fold(b.name + ' ' + company(b.company_id).name).includes(text))
        .map((b) => branchRow(b, req.me, Number(req.query.latitude), Number(req.query.longitude)))
        .sort((a, b) => a.distance - b.distance));
});
api.get('/company/branch/dashboard', (req, res) => {
    const score = (b) => db.follows.filter((f) => f.branch_id === b.branch_id).length
        + db.used_coupons.filter((uc) => uc.branch_id === b.branch_id).length;
    data(res, [...db.branches].sort((a, b) => score(b) - score(a)).slice(0, 5).map((b) => branchRow(b, req.me)));
});
api.get('/company/branch/:id/profile/get', (req, res) => {
    const b = branch(req.params.id);
    b ? data(res, [branchRow(b, req.me)]) : notFound(res);
});
function ranking(branch_id, me) {
    const counts = {};
    db.used_coupons.filter((uc) => uc.branch_id === branch_id)
        .forEach((uc) => { counts[uc.user_id] = (counts[uc.user_id] || 0) + 1; });
    return Object.entries(counts).sort((a, b) => b[1] - a[1] || a[0] - b[0])
        .map(([id, total], i) => Object.assign(userRow(user(id), me), { total, position: i + 1 }));
}
api.get('/company/branch/:id/ranking/get', (req, res) => data(res, ranking(Number(req.params.id), req.me)));
api.get('/company/branch/:id/ranking/:offset/:last/get', (req, res) =>
    data(res, page(ranking(Number(req.params.id), req.me), req.params.offset, PAGE)));
api.post('/company/branch/follow', (req, res) => {
    const b = branch(req.body.branch_id), me = req.me;
    if (!b) return notFound(res);
    const i = db.follows.findIndex((f) => f.user_id === me.user_id && f.branch_id === b.branch_id);
    if (i >= 0) { db.follows.splice(i, 1); return data(res, 'unfollowing'); }
    db.follows.push({ user_id: me.user_id, branch_id: b.branch_id, date: iso() });
    me.first_company_fav = false;
    data(res, 'following');
});
api.get('/company/branch/:user_id/following/get', (req, res) => {
    const ids = db.follows.filter((f) => f.user_id === Number(req.params.user_id)).map((f) => f.branch_id);
    data(res, ids.map(branch).filter(Boolean).map((b) => branchRow(b, req.me)));
});

// Coupons
const live = () => db.coupons.filter((c) => !expired(c));
const byStart = (a, b) => time(b.start_date) - time(a.start_date) || b.coupon_id - a.coupon_id;
api.get('/coupon/all/for/user/get', (req, res) =>
    data(res, live().sort(byStart).slice(0, Number(req.query.limit) || PAGE).map((c) => couponRow(c, req.me))));
api.post('/coupon/all/for/user/offset/get', (req, res) => {
    const key = time(req.body.start_date);
    data(res, page(live().filter((c) => !(time(c.start_date) > key)).sort(byStart), req.body.offset, PAGE)
        .map((c) => couponRow(c, req.me)));
});
api.get('/coupon/all/for/user/by/branch/:id/get', (req, res) =>
    data(res, live().filter((c) => c.branch_id === Number(req.params.id)).sort(byStart).map((c) => couponRow(c, req.me))));
api.get('/coupon/trending/get', (req, res) =>
    data(res, live().sort((a, b) => (b.likes || []).length - (a.likes || []).length || a.coupon_id - b.coupon_id)
        .slice(0, 10).map((c) => couponRow(c, req.me))));
api.get('/coupon/almost/expired/get', (req, res) =>  // expiring within a week, or expired within the last day
    data(res, db.coupons.filter((c) => time(c.end_date) > now() - 86400e3 && time(c.end_date) < now() + 7 * 86400e3)
        .sort((a, b) => time(a.end_date) - time(b.end_date)).map((c) => couponRow(c, req.me))));
api.get('/coupon/nearest/get', (req, res) => {
    const lat = Number(req.query.latitude), lng = Number(req.query.longitude), radius = Number(req.query.radio) || 10;
    data(res, live().map((c) => couponRow(c, req.me, lat, lng)).filter((r) => r.distance <= radius)
        .sort((a, b) => a.distance - b.distance));
});
api.get('/coupon/available/:id', (req, res) => {
    const c = coupon(req.params.id);
    c ? res.json({ available: c.available }) : notFound(res);
});
api.post('/coupon/like', (req, res) => {
    const c = coupon(req.body.coupon_id);
    if (!c) return notFound(res);
    c.likes = c.likes || [];
    const i = c.likes.indexOf(req.me.user_id);
    i >= 0 ? c.likes.splice(i, 1) : c.likes.push(req.me.user_id);
    data(res, { user_like: i < 0, total_likes: c.likes.length });
});
api.post('/coupon/view', (req, res) => {
    const c = coupon(req.body.coupon_id);
    if (!c) return notFound(res);
    db.views.push({ user_id: req.me.user_id, coupon_id: c.coupon_id, latitude: num(req.body.latitude),
        longitude: num(req.body.longitude), date: iso() });
    data(res, { views: db.views.filter((v) => v.coupon_id === c.coupon_id).length });
});
api.post('/coupon/report', (req, res) => {
    db.reports.push(Object.assign({ user_id: req.me.user_id, date: iso() }, req.body));
    res.json({ message: 'success' });
});

// Redeeming: by the branch's QR, or by being at the branch
function redeem(req, res, byLocation) {
    const me = req.me, body = req.body, c = coupon(body.coupon_id);
    if (!c) return notFound(res);
    const b = branch(body.branch_id) || branch(c.branch_id);
    const home = branch(c.branch_id);
    const here = b.company_id === home.company_id && (c.is_global || b === home) ? b : home;
    const refuse = (message, extra) => res.json(Object.assign({ message }, extra));
    if (byLocation ? !(km(body.latitude, body.longitude, here.latitude, here.longitude) <= 0.5)
        : !c.is_global && body.qr_code !== here.folio) {
        return refuse(byLocation ? 'Lejos de la sucursal' : 'QR no válido', { error_qr: true });
    }
    if (expired(c)) return refuse('Promoción caducada', { expired: true });
    if (c.available <= 0) return refuse('Promoción agotada');
    const last = db.used_coupons.filter((uc) => uc.user_id === me.user_id && uc.coupon_id === c.coupon_id)
        .reduce((t, uc) => Math.max(t, time(uc.used_date)), 0);
    const wait = last + (c.minutes || 1440) * 60e3 - now();
    if (wait > 0) return refuse('Usada recientemente', { minutes: Math.ceil(wait / 60e3) });

    c.available--;
    const uc = { clients_coupon_id: nextId(db.used_coupons, 'clients_coupon_id'), user_id: me.user_id,
        coupon_id: c.coupon_id, branch_id: here.branch_id, used_date: iso(), privacy_status: 0, likes: [] };
    uc.folio = `${here.folio}-${uc.clients_coupon_id}`;
    db.used_coupons.push(uc);
    me.exp += EXP_PER_REDEEM;
    me.first_using = false;
    const uses = db.used_coupons.filter((r) => r.user_id === me.user_id).length;
    const have = earned(me).map((ub) => ub.badge_id);
    const badges = db.badges.filter((badge) => badge.uses <= uses && !have.includes(badge.badge_id));
    badges.forEach((badge) => db.users_badges.push({ users_badges_id: nextId(db.users_badges, 'users_badges_id'),
        badge_id: badge.badge_id, user_id: me.user_id, reward_date: iso() }));
    res.json({ data: branchRow(here, me), folio: uc.folio,
        reward: { exp: EXP_PER_REDEEM, level: level(me.exp), badges: badges.map((badge) => badgeRow(badge, me)) } });
}
api.post('/coupon/user/redeem', (req, res) => redeem(req, res, false));
api.post('/coupon/user/redeem/by/location', (req, res) => redeem(req, res, true));
api.post('/coupon/user/privacy', (req, res) => {
    const uc = db.used_coupons.find((r) => r.folio === req.body.folio && r.user_id === req.me.user_id);
    if (!uc) return notFound(res);
    uc.privacy_status = req.body.privacy_status ? 1 : 0;
    res.json({ message: 'success' });
});

// Newsfeed: the coupons that the people the user follows used, newest first
const byUsed = (a, b) => time(b.used_date) - time(a.used_date) || b.clients_coupon_id - a.clients_coupon_id;
const newsfeed = (me) => db.used_coupons.filter((uc) => !uc.privacy_status && follows(me.user_id, uc.user_id)).sort(byUsed);
api.get('/coupon/used/get/user', (req, res) => data(res, newsfeed(req.me).slice(0, PAGE).map((uc) => usedRow(uc, req.me))));
api.post('/coupon/used/get/user/offset', (req, res) => {
    const key = time(req.body.used_date);
    data(res, page(newsfeed(req.me).filter((uc) => !(time(uc.used_date) > key)), req.body.offset, PAGE)
        .map((uc) => usedRow(uc, req.me)));
});
api.post('/coupon/used/like', (req, res) => {
    const me = req.me, uc = db.used_coupons.find((r) => r.clients_coupon_id === Number(req.body.clients_coupon_id));
    if (!uc) return notFound(res);
    uc.likes = uc.likes || [];
    const i = uc.likes.indexOf(me.user_id);
    if (i >= 0) uc.likes.splice(i, 1);
    else {
        uc.likes.push(me.user_id);
        if (uc.user_id !== me.user_id) notify('newsfeed', uc.user_id, me.user_id, uc.user_id, uc.clients_coupon_id);
    }
    data(res, { user_like: i < 0, total_likes: uc.likes.length });
});

// Loyalty programs
const liveLoyalty = () => db.loyalties.filter((l) => !(time(l.end_date) < now()));
api.get('/loyalty/all/get', (req, res) =>
    data(res, liveLoyalty().slice(0, Number(req.query.limit) || 100).map((l) => loyaltyRow(l, req.me))));
api.get('/loyalty/:branch_id/get', (req, res) => {
    const b = branch(req.params.branch_id);
    if (!b) return notFound(res);
    data(res, liveLoyalty().filter((l) => l.owner_id === b.branch_id || (l.is_global && l.company_id === b.company_id))
        .map((l) => loyaltyRow(l, req.me)));
});

// Users and friends: user_one follows user_two; operation_id 1 = following, 0 = a request waiting
api.get('/user/:id/profile', (req, res) => {
    const u = user(req.params.id);
    u ? data(res, [userRow(u, req.me)]) : notFound(res);
});
api.get('/user/:id/similar/people', (req, res) => {
    const u = user(req.params.id);
    if (!u) return notFound(res);
    const branches = (id) => new Set(db.used_coupons.filter((uc) => uc.user_id === id).map((uc) => uc.branch_id));
    const mine = branches(u.user_id);
    const common = (o) => [...branches(o.user_id)].filter((b) => mine.has(b)).length;
    data(res, db.users.filter((o) => o !== u && o !== req.me)
        .sort((a, b) => common(b) - common(a) || Math.abs(a.exp - u.exp) - Math.abs(b.exp - u.exp))
        .slice(0, 6).map((o) => userRow(o, req.me)));
});
api.get('/user/activity/get/user', (req, res) => {
    const u = user(req.query.user_profile_id), me = req.me;
    if (!u) return notFound(res);
    const open = u === me || !u.privacy_status || follows(me.user_id, u.user_id);
    data(res, open ? db.used_coupons.filter((uc) => uc.user_id === u.user_id && (u === me || !uc.privacy_status))
        .sort(byUsed).slice(0, Number(req.query.limit) || 10).map((uc) => usedRow(uc, me)) : []);
});
api.get('/user/people/search', (req, res) => {
    const text = fold(req.query.text || '');
    data(res, db.users.filter((u) => u !== req.me && fold(u.names + ' ' + u.surnames).includes(text))
        .map((u) => userRow(u, req.me)));
});
api.get('/user/following/get', (req, res) =>
    data(res, db.friends.filter((f) => f.user_one_id === req.me.user_id && f.operation_id === 1)
        .map((f) => userRow(user(f.user_two_id), req.me))));
api.get('/user/friends/get', (req, res) =>
    data(res, db.friends.filter((f) => f.user_two_id === req.me.user_id && f.operation_id === 1)
        .map((f) => userRow(user(f.user_one_id), req.me))));
api.post('/user/friends/add', (req, res) => {
    const me = req.me, other = user(req.body.user_two_id);
    if (!other || other === me) return res.status(400).json({ message: 'no such user' });
    let f = friendship(me.user_id, other.user_id);
    if (!f) {
        f = { friends_id: nextId(db.friends, 'friends_id'), user_one_id: me.user_id, user_two_id: other.user_id,
            operation_id: other.privacy_status ? 0 : 1, date: iso() };
        db.friends.push(f);
        notify('friend', other.user_id, me.user_id, other.user_id, f.friends_id);
        if (f.operation_id === 1) { me.first_following = false; other.first_follower = false; }
    }
    data(res, { operation_id: f.operation_id, friends_id: f.friends_id });
});
api.post('/user/friends/unfollow', (req, res) => {
    const f = friendship(req.me.user_id, Number(req.body.user_two_id));
    if (f) db.friends.splice(db.friends.indexOf(f), 1);
    data(res, 'unfollowing');
});
function answerRequest(req, res, accept) {
    const me = req.me, f = db.friends.find((r) => r.friends_id === Number(req.body.friends_id));
    if (!f || f.user_two_id !== me.user_id || f.operation_id !== 0) return notFound(res);
    const n = db.notifications.find((r) => r.notification_id === Number(req.body.notification_id));
    if (n) n.read = true;
    if (!accept) { db.friends.splice(db.friends.indexOf(f), 1); return data(res, { operation_id: null }); }
    f.operation_id = 1;
    me.first_follower = false;
    user(f.user_one_id).first_following = false;
    notify('friend', f.user_one_id, f.user_one_id, me.user_id, f.friends_id);
    data(res, { operation_id: 1, friends_id: f.friends_id });
}
api.post('/user/friends/accept', (req, res) => answerRequest(req, res, true));
api.put('/user/friends/decline', (req, res) => answerRequest(req, res, false));
api.post('/notification/push/follow', (req, res) => {  // the push service is not here: it is recorded
    const other = user(req.body.user_two_id);
    if (!other) return notFound(res);
    db.pushes.push({ user_id: other.user_id, device_token: other.device_token || null, from: req.me.user_id, date: iso() });
    res.json({ message: 'success', sent: !!other.device_token });
});

// Notifications, newest first
const notifications = (me) => db.notifications.filter((n) => n.user_id === me.user_id)
    .sort((a, b) => b.notification_id - a.notification_id).map((n) => notificationRow(n, me)).filter(Boolean);
api.get('/notification/all/get', (req, res) => data(res, notifications(req.me).slice(0, PAGE)));
api.get('/notification/all/offset/get', (req, res) => {
    const key = Number(req.query.notification_id);
    data(res, page(notifications(req.me).filter((n) => n.notification_id <= key), req.query.offset, PAGE));
});
api.put('/notification/set/read', (req, res) => {
    const key = Number(req.body.notification_id);
    db.notifications.filter((n) => n.user_id === req.me.user_id && (!key || n.notification_id <= key))
        .forEach((n) => { n.read = true; });
    res.json({ message: 'success' });
});

// Badges: medals and trophies, earned by the number of coupons used
api.get('/badge/all/trophy/get', (req, res) =>
    data(res, db.badges.filter((b) => b.type === 'trophy').map((b) => badgeRow(b, req.me))));
api.get('/badge/all/medal/get', (req, res) =>
    data(res, db.badges.filter((b) => b.type === 'medal').map((b) => badgeRow(b, req.me))));
const userBadges = (id) => {
    const u = user(id);
    return u ? earned(u).map((ub) => badgeRow(db.badges.find((b) => b.badge_id === ub.badge_id), u)) : [];
};
api.get('/badge/:user_id/all/get', (req, res) => data(res, userBadges(req.params.user_id)));
api.get('/badge/:user_id/all/:last/:offset/get', (req, res) =>
    data(res, page(userBadges(req.params.user_id), req.params.offset, PAGE)));

api.use((req, res) => notFound(res));
app.use((err, req, res, next) => res.status(err.status || 500).json({ message: err.message }));

// ---- images: a small solid-colour PNG for any name, its colour taken from the name ----
function png(name) {
    let h = 0;
    for (const ch of name) h = (h * 31 + ch.charCodeAt(0)) >>> 0;
    const size = 32, row = Buffer.alloc(1 + size * 3);
    for (let x = 0; x < size; x++) row.writeUIntBE(0x404040 + (h & 0x7f7f7f), 1 + x * 3, 3);
    const chunk = (type, body) => {
        const head = Buffer.alloc(4); head.writeUInt32BE(body.length);
        const tail = Buffer.alloc(4); tail.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), body])));
        return Buffer.concat([head, Buffer.from(type), body, tail]);
    };
    const ihdr = Buffer.alloc(13);
    ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4); ihdr.set([8, 2, 0, 0, 0], 8);
    return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
        chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
app.get(/^\/(branches\/images|loyalty|badges|users|markers)\/.*/, (req, res) => res.type('png').send(png(req.path)));

// ---- socket.io: loyalty visits ----
const server = http.createServer(app);
const io = require('socket.io')(server);
io.on('connection', (socket) => {
    socket.on('waitingForRedeemUser', (payload) => {
        let p;
        try { p = typeof payload === 'string' ? JSON.parse(payload) : payload; } catch (e) { return; }
        if (!p || p.room === undefined) return;
        socket.join(String(p.room));
        const l = db.loyalties.find((r) => r.loyalty_id === Number(p.loyalty_id) && r.owner_id === Number(p.owner_id));
        const u = user(p.user_id);
        if (!l || !u) return;  // not a program held here: no answer
        let v = db.visits.find((r) => r.loyalty_id === l.loyalty_id && r.user_id === u.user_id);
        if (!v) db.visits.push(v = { loyalty_id: l.loyalty_id, user_id: u.user_id, visit: 0, last_visit: null });
        const wait = time(v.last_visit) + (l.minutes || 60) * 60e3 - now();
        if (wait > 0) return io.to(String(p.room)).emit('loyaltyFail', { minutes: Math.ceil(wait / 60e3) });
        v.visit = v.visit + 1 > l.goal ? 0 : v.visit + 1;
        v.last_visit = iso();
        io.to(String(p.room)).emit('loyaltyRedeem', { data: Object.assign(loyaltyRow(l, u), { user_id: u.user_id }) });
    });
});

server.listen(Number(port), '127.0.0.1', () => console.log(`listening ${server.address().port}`));
