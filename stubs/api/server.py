#!/usr/bin/env python3
"""Stand-in for the app's backend API (every https://api.*.example/api/... URL the app calls).

It serves the endpoints the app calls from memory: accounts, tokens,
leads with their history, the accounts' activity logs and settings. Everything is lost on exit.
The reference lists (call statuses, products, tags, sources, salespersons, default working time)
come from data.json next to this file. Standard library only.

Usage: python3 stubs/api/server.py [PORT]     (default 8080, listens on 127.0.0.1)
"""
import base64
import binascii
import hashlib
import json
import re
import secrets
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs

DATA = json.loads(Path(__file__).with_name("data.json").read_text(encoding="utf-8"))
STATUS = {s["id"]: s for s in DATA["call_status"]}
PRODUCTS = {p["id"]: p for p in DATA["products"]}
DATE_FMT = "%Y-%m-%d %H:%M:%S"
ANY_STATUS = 100

SUPPORT_HTML = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Support</title>
<meta name="viewport" content="width=device-width, initial-scale=1"></head>
<body>
<h2>Technical support</h2>
<p>Need help with your leads? Our team answers on working days, 8:00 to 17:30.</p>
<div id="contact" style="display:none">
  <p>Phone: <a href="tel:+15550100">+1 555 0100</a></p>
  <p>Email: support@crm-backend.example</p>
</div>
<script>
function clickFunction() {
  document.getElementById("contact").style.display = "block";
  return "shown";
}
</script>
</body></html>
"""

# ---------------------------------------------------------------- state (guarded by LOCK)
LOCK = threading.Lock()
ACCOUNTS = {}   # user id -> account dict
TOKENS = {}     # token -> user id
LEADS = {}      # lead id -> lead dict
# Accounts share the id space of the salespersons in data.json, so a lead's sales_person_id can
# name either.
NEXT = {"user": max([s["id"] for s in DATA["salespersons"]] + [0]) + 1, "lead": 1}


class ApiError(Exception):
    def __init__(self, text, code=200):
        super().__init__(text)
        self.text, self.code = text, code


def now():
    return datetime.now().strftime(DATE_FMT)


def ok():
    return {"success": "success"}


def as_int(value, name, default=0):
    if value is None or value == "":
        return default
    if isinstance(value, bool):
        raise ApiError(f"{name} must be a number")
    try:
        return int(value)
    except (TypeError, ValueError):
        raise ApiError(f"{name} must be a number")


def text(data, name, default=""):
    value = data.get(name, default)
    return default if value is None else str(value).strip()


def check_date(value, name):
    try:
        datetime.strptime(value, DATE_FMT)
    except ValueError:
        raise ApiError(f"{name} must look like yyyy-MM-dd HH:mm:ss")
    return value


def pw_hash(password, salt=None):
    salt = salt or secrets.token_hex(8)
    return salt + "$" + hashlib.sha256((salt + password).encode()).hexdigest()


def pw_ok(password, stored):
    return secrets.compare_digest(pw_hash(password, stored.split("$")[0]), stored)


def find_account(email):
    email = email.lower()
    return next((a for a in ACCOUNTS.values() if a["email"].lower() == email), None)


def full_name(acct):
    return f"{acct['first_name']} {acct['last_name']}".strip()


def avatar_url(acct, base):
    return f"{base}/avatars/{acct['id']}.jpg?v={acct['avatar_ver']}" if acct["avatar"] else ""


def user_obj(acct, base):
    return {"id": acct["id"], "first_name": acct["first_name"], "last_name": acct["last_name"],
            "full_name": full_name(acct), "email": acct["email"],
            "phone_number": acct["phone_number"], "avatar": avatar_url(acct, base)}


def add_log(acct, message):
    acct["logs"].append({"logs": message, "create_at": {"date": now()}})


def salesperson_name(sid):
    if sid in ACCOUNTS:
        return full_name(ACCOUNTS[sid])
    return next((s["fullname"] for s in DATA["salespersons"] if s["id"] == sid), None)


def status_type(status):
    return STATUS[status]["type"] if status in STATUS else None


def get_lead(acct, lead_id):
    lead = LEADS.get(as_int(lead_id, "lead_id"))
    if lead is None or acct["id"] not in (lead["owner"], lead["sales_person_id"]):
        raise ApiError("Lead not found")
    return lead


def add_history(lead, message):
    lead["history"].append({"date_create": now(), "logs": message, "status": lead["status"]})


def warning_level(lead):
    """0 unless a follow-up lead is past its next follow-up: 1 under a day, 2 up to 3 days, 3 more."""
    if status_type(lead["status"]) != 1 or not lead["next_follow_up"]:
        return 0
    late = (datetime.now() - datetime.strptime(lead["next_follow_up"], DATE_FMT)).total_seconds()
    if late <= 0:
        return 0
    return 1 if late < 86400 else 2 if late < 3 * 86400 else 3


def status_matches(status, wanted):
    """Status list filter. 100 takes any status; a new lead (0) belongs to the group of its type,
    so it passes any list naming a status of that type (the Follow up tab asks for 1-5)."""
    if ANY_STATUS in wanted or status in wanted:
        return True
    return status == 0 and any(status_type(w) == status_type(0) for w in wanted)


def int_list(value, name):
    return {as_int(v, name) for v in (value or "").split(",") if v.strip()}


# ---------------------------------------------------------------- routes
ROUTES = {}


def route(method, path, auth=True):
    def register(fn):
        ROUTES[(method, path)] = (fn, auth)
        return fn
    return register


@route("POST", "/api/create_profile", auth=False)
def create_profile(acct, data, query, base):
    name, email = text(data, "fullname"), text(data, "email")
    password, phone = str(data.get("password") or ""), text(data, "phone_number")
    if not name or not email or not password:
        raise ApiError("fullname, email and password are required")
    if find_account(email):
        raise ApiError("This email is already registered")
    first, _, last = name.partition(" ")
    uid = NEXT["user"]
    NEXT["user"] += 1
    ACCOUNTS[uid] = {"id": uid, "first_name": first, "last_name": last.strip(), "email": email,
                     "phone_number": phone, "password": pw_hash(password), "role": "user",
                     "avatar": b"", "avatar_ver": 0, "logs": [], "contacts": [],
                     "setting_time": dict(DATA["setting_time"], id=uid)}
    add_log(ACCOUNTS[uid], "Account created")
    return ok()


@route("POST", "/api/login", auth=False)
def login(acct, data, query, base):
    acct = find_account(text(data, "email"))
    if acct is None or not pw_ok(str(data.get("password") or ""), acct["password"]):
        raise ApiError("Wrong email or password", 401)
    token = secrets.token_hex(20)
    TOKENS[token] = acct["id"]
    return {"token": token, "role": acct["role"], "user": user_obj(acct, base), "permissions": {}}


@route("POST", "/api/password_recovery", auth=False)
def password_recovery(acct, data, query, base):
    acct = find_account(text(data, "email"))
    if acct is None:
        raise ApiError("No account with this email")
    add_log(acct, "Password recovery requested")
    return ok()


@route("POST", "/api/update_password_mobile", auth=False)
def update_password(acct, data, query, base):
    acct = find_account(text(data, "email"))
    if acct is None:
        raise ApiError("No account with this email")
    if not data.get("password"):
        raise ApiError("password is required")
    acct["password"] = pw_hash(str(data["password"]))
    add_log(acct, "Password changed")
    return ok()


@route("GET", "/api/profile")
def profile(acct, data, query, base):
    user = user_obj(acct, base)
    del user["id"]
    return {"user": user}


@route("POST", "/api/edit_profile")
def edit_profile(acct, data, query, base):
    email = text(data, "email") or acct["email"]
    other = find_account(email)
    if other is not None and other is not acct:
        raise ApiError("This email is already registered")
    avatar = b""
    if data.get("avatar"):
        try:
            avatar = base64.b64decode("".join(str(data["avatar"]).split()), validate=True)
        except (binascii.Error, ValueError):
            raise ApiError("avatar is not valid base64")
    acct["email"] = email
    for key in ("first_name", "last_name", "phone_number"):
        if key in data:
            acct[key] = text(data, key)
    if data.get("password"):
        acct["password"] = pw_hash(str(data["password"]))
    if avatar:
        acct["avatar"], acct["avatar_ver"] = avatar, acct["avatar_ver"] + 1
    add_log(acct, "Profile updated")
    return ok()


@route("GET", "/api/logs")
def logs(acct, data, query, base):
    return {"logs": list(reversed(acct["logs"]))}


@route("GET", "/api/user/leads")
def list_leads(acct, data, query, base):
    statuses, types = int_list(query.get("status"), "status"), int_list(query.get("type"), "type")
    keyword = query.get("keyword", "").strip().lower()
    out = []
    for lead in sorted(LEADS.values(), key=lambda l: -l["id"]):
        if acct["id"] not in (lead["owner"], lead["sales_person_id"]):
            continue
        if statuses and not status_matches(lead["status"], statuses):
            continue
        if types and status_type(lead["status"]) not in types:
            continue
        if keyword and keyword not in lead["opportunity"].lower():
            continue
        out.append({"id": lead["id"], "opportunity": lead["opportunity"],
                    "product_name": lead["product"], "phone": lead["phone"],
                    "email": lead["email"],
                    "sales_name": salesperson_name(lead["sales_person_id"]) or "",
                    "thumbnail": "", "star": min(3, lead["calls"]),
                    "warning": warning_level(lead),
                    "register_time": {"date": lead["register_time"]}})
    return {"leads": out}


@route("GET", "/api/user/lead")
def show_lead(acct, data, query, base):
    lead = get_lead(acct, query.get("lead_id"))
    keys = ("id", "opportunity", "title", "phone", "email", "source", "product",
            "next_follow_up", "status", "tags")
    shown = {k: lead[k] for k in keys}
    shown["sales_person"] = salesperson_name(lead["sales_person_id"]) or ""
    return {"lead": shown}


def pick_salesperson(value, default):
    sid = as_int(value, "sales_person_id")
    if sid == 0:
        return default
    if salesperson_name(sid) is None:
        raise ApiError("Unknown salesperson")
    return sid


def pick_product(value, default):
    pid = as_int(value, "product_id")
    if pid == 0:
        return default
    if pid not in PRODUCTS:
        raise ApiError("Unknown product")
    return PRODUCTS[pid]["product_name"]


def pick_status(value, default):
    status = as_int(value, "status", default)
    if status not in STATUS:
        raise ApiError("Unknown status")
    return status


@route("POST", "/api/user/post_lead")
def post_lead(acct, data, query, base):
    name, phone = text(data, "fullname"), text(data, "phone")
    if not name or not phone:
        raise ApiError("fullname and phone are required")
    lead = {"id": NEXT["lead"], "owner": acct["id"], "opportunity": name, "title": "",
            "phone": phone, "email": text(data, "email"), "source": text(data, "lead_source"),
            "tags": text(data, "tags"), "next_follow_up": "", "calls": 0, "history": [],
            "register_time": now(), "status": pick_status(data.get("status"), 0),
            "sales_person_id": pick_salesperson(data.get("sales_person_id"), acct["id"]),
            "product": pick_product(data.get("product_id"), ""), "opportunities": []}
    NEXT["lead"] += 1
    LEADS[lead["id"]] = lead
    add_history(lead, "Lead created")
    add_log(acct, f"New lead: {name}")
    return ok()


@route("POST", "/api/user/edit_lead")
def edit_lead(acct, data, query, base):
    lead = get_lead(acct, data.get("lead_id"))
    if "fullname" in data and not text(data, "fullname"):
        raise ApiError("fullname is required")
    if "phone" in data and not text(data, "phone"):
        raise ApiError("phone is required")
    follow = text(data, "next_follow_up", lead["next_follow_up"])
    if follow:
        check_date(follow, "next_follow_up")
    status = as_int(data.get("status"), "status") or lead["status"]   # 0 keeps the old one
    if status not in STATUS:
        raise ApiError("Unknown status")
    sales = pick_salesperson(data.get("sales_person_id"), lead["sales_person_id"])
    product = pick_product(data.get("product_id"), lead["product"])
    for key, field in (("fullname", "opportunity"), ("title", "title"), ("phone", "phone"),
                       ("email", "email"), ("tags", "tags"), ("source", "source")):
        if key in data:
            lead[field] = text(data, key)
    lead.update(next_follow_up=follow, sales_person_id=sales, product=product)
    if status != lead["status"]:
        lead["status"] = status
        add_history(lead, f"Status set to {STATUS[status]['title']}")
    add_log(acct, f"Lead updated: {lead['opportunity']}")
    return ok()


@route("POST", "/api/user/history")
def history(acct, data, query, base):
    return {"history": list(reversed(get_lead(acct, data.get("lead_id"))["history"]))}


@route("POST", "/api/user/update_status")
def update_status(acct, data, query, base):
    if text(data, "function_type", "leads") != "leads":
        raise ApiError("Unknown function_type")
    lead = get_lead(acct, data.get("function_id"))
    status = as_int(data.get("status"), "status", -1)
    if status not in STATUS:
        raise ApiError("Please choose a call status")
    lead["status"] = status
    title = STATUS[status]["title"]
    add_history(lead, text(data, "logs") or f"Status set to {title}")
    add_log(acct, f"{lead['opportunity']}: status set to {title}")
    return ok()


@route("POST", "/api/user/add_leads_follow")
def add_leads_follow(acct, data, query, base):
    lead = get_lead(acct, data.get("lead_id"))
    when = check_date(text(data, "next_time_follow"), "next_time_follow")
    lead["next_follow_up"] = when
    note = text(data, "note")
    add_history(lead, f"Next follow-up {when}" + (f": {note}" if note else ""))
    add_log(acct, f"{lead['opportunity']}: next follow-up {when}")
    return ok()


@route("POST", "/api/user/post_opportunity")
def post_opportunity(acct, data, query, base):
    lead = get_lead(acct, data.get("lead_id"))
    quantity = as_int(text(data, "quantity"), "quantity")
    if quantity <= 0:
        raise ApiError("quantity must be a positive number")
    when = text(data, "next_action")
    if when:
        lead["next_follow_up"] = check_date(when, "next_action")
    if status_type(lead["status"]) != 2:
        lead["status"] = 6
    lead["tags"] = text(data, "tags", lead["tags"])
    lead["opportunities"].append({"fullname": text(data, "fullname") or lead["opportunity"],
                                  "quantity": quantity, "next_action": when,
                                  "tags": lead["tags"], "date": now()})
    add_history(lead, f"Won: quantity {quantity}")
    add_log(acct, f"{lead['opportunity']}: won, quantity {quantity}")
    return ok()


@route("POST", "/api/user/add_contact")
def add_contact(acct, data, query, base):
    phone, name = text(data, "phone"), text(data, "name")
    if not phone or not name:
        raise ApiError("name and phone are required")
    acct["contacts"].append({"phone": phone, "name": name, "title": text(data, "title")})
    add_log(acct, f"Contact added: {name}")
    return ok()


@route("POST", "/api/add_call_log")
def add_call_log(acct, data, query, base):
    lead = get_lead(acct, data.get("lead_id"))
    lead["calls"] += 1
    add_history(lead, f"Called {lead['phone']}")
    add_log(acct, f"Called {lead['opportunity']}")
    return ok()


@route("POST", "/api/user/call_action_status")
def call_action_status(acct, data, query, base):
    lead = get_lead(acct, data.get("id"))
    add_log(acct, f"{lead['opportunity']}: call status requested")
    return ok()


for _list in ("products", "tags", "sources"):   # reference lists, straight from data.json
    route("GET", "/api/user/" + _list)(lambda acct, data, query, base, name=_list: {name: DATA[name]})


@route("GET", "/api/user/salespersons")
def salespersons(acct, data, query, base):
    people = DATA["salespersons"] + [{"id": a["id"], "fullname": full_name(a)}
                                     for a in ACCOUNTS.values()]
    return {"salespersons": people}


@route("GET", "/api/user/option_config")
def option_config(acct, data, query, base):
    return {"call_status": DATA["call_status"], "setting_time": acct["setting_time"]}


def clock(value, name):
    """'H:M' or 'H:M:S' (unpadded parts allowed) -> 'HH:MM:SS'."""
    parts = value.split(":")
    try:
        h, m, s = (int(p) for p in (parts + ["0"])[:3])
        if len(parts) not in (2, 3) or not (0 <= h < 24 and 0 <= m < 60 and 0 <= s < 60):
            raise ValueError
    except ValueError:
        raise ApiError(f"{name} must look like HH:mm:ss")
    return f"{h:02d}:{m:02d}:{s:02d}"


@route("POST", "/api/update_setting_time")
def update_setting_time(acct, data, query, base):
    setting = acct["setting_time"]
    if as_int(data.get("id"), "id", setting["id"]) not in (0, setting["id"]):
        raise ApiError("Unknown setting")
    status = as_int(data.get("status"), "status", setting["status"])
    if status not in (1, 2):
        raise ApiError("status must be 1 (on) or 2 (off)")
    start = clock(text(data, "time_start", setting["time_start"]), "time_start")
    end = clock(text(data, "time_end", setting["time_end"]), "time_end")
    if end < start:
        raise ApiError("The end time is before the start time")
    setting.update(status=status, time_start=start, time_end=end)
    add_log(acct, f"Working time set to {start} - {end} ({'on' if status == 1 else 'off'})")
    return ok()


# ---------------------------------------------------------------- HTTP plumbing
class Handler(BaseHTTPRequestHandler):
    server_version = "ApiStandIn/1.0"

    def log_message(self, fmt, *args):
        pass

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def dispatch(self, method):
        # Collapse doubled slashes before splitting: "//support/" must not read as a host name.
        path, _, qs = re.sub(r"/{2,}", "/", self.path).partition("?")
        path = path.rstrip("/") or "/"
        query = {k: v[-1] for k, v in parse_qs(qs, keep_blank_values=True).items()}
        if method == "GET" and path == "/support":
            return self.send(200, SUPPORT_HTML, "text/html; charset=utf-8")
        avatar = re.fullmatch(r"/avatars/(\d+)\.jpg", path)
        if method == "GET" and avatar:
            with LOCK:
                acct = ACCOUNTS.get(int(avatar.group(1)))
                image = acct["avatar"] if acct else b""
            return self.send(200, image, "image/jpeg") if image else \
                self.send(404, {"error": "No avatar"})
        if (method, path) not in ROUTES:
            known = any(p == path for _, p in ROUTES)
            return self.send(405 if known else 404,
                             {"error": "Method not allowed" if known else "Not found"})
        fn, auth = ROUTES[(method, path)]
        data = {}
        if method == "POST":
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            try:
                data = json.loads(raw.decode("utf-8")) if raw.strip() else {}
            except (ValueError, UnicodeDecodeError):
                return self.send(400, {"error": "The body is not valid JSON"})
            if not isinstance(data, dict):
                return self.send(400, {"error": "The body must be a JSON object"})
        base = "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address)
        with LOCK:
            acct = ACCOUNTS.get(TOKENS.get(query.get("token", "")))
            if auth and acct is None:
                return self.send(401, {"error": "Missing or unknown token, please log in"})
            try:
                code, reply = 200, fn(acct, data, query, base)
            except ApiError as e:
                code, reply = e.code, {"error": e.text}
        self.send(code, reply)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print(f"API stand-in listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
