#!/usr/bin/env python3
"""Stand-in for the wallbox REST API over HTTPS, for the project's tests and tries.

A small server written from the app's Retrofit interfaces (the wallbox's own software can't be had
here): it keeps a wallbox's state in memory (users and passwords, the tokens it issued, wallboxes,
charging sessions, configuration, certificates, a security log, MVA records, firmware update state)
and answers every request from that state. Python 3 standard library only; binds 127.0.0.1.

    stubs/wallbox-rest/make-cert.sh target/wallbox-rest
    python3 stubs/wallbox-rest/server.py --port 0 --cert target/wallbox-rest/wallbox-rest.crt \
        --key target/wallbox-rest/wallbox-rest.key

prints "listening on PORT" once ready. Each @route below is a row of the route table: to add a
path, write a function under @route(METHOD, "path/{name}"); it gets the request and the path
parameters, runs under the state lock, and returns a body (dict/list = JSON, str = text, bytes),
or (code, body) or (code, body, headers); raise Fail(code, msg) for an error.
"""
import argparse, base64, copy, email.parser, email.policy, hashlib, io, ipaddress, json, re, secrets
import socket, ssl, subprocess, sys, tempfile, threading, time, traceback, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ROUTES = []  # (method, compiled path pattern, handler, auth: None | "access" | "refresh")

def route(method, path, auth="access"):
    """Registers a handler; {name} in the path matches one segment; slashes at either end don't count."""
    pattern = re.compile("^" + re.sub(r"\{(\w+)\}", r"(?P<\1>[^/]+)", path.strip("/")) + "$")

    def add(fn):
        ROUTES.append((method, pattern, fn, auth))
        return fn
    return add

class Fail(Exception):
    """An error reply: HTTP code with a StatusResponseBody {acceptStatus: REJECTED, msg, status: code}."""

    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg

def status(msg="", accepted=True, code=0):
    return {"acceptStatus": "ACCEPTED" if accepted else "REJECTED", "msg": msg, "status": code}

def rejected(msg):
    """A 200 reply whose StatusResponseBody is not ACCEPTED: the app fails the call with msg."""
    return status(msg, False, 1)

S = None  # the State, made in main()

# ---------------------------------------------------------------------------------------------
# State

STATES = ["IDLE", "READY_FOR_CHARGING", "CHARGING", "SUSPENDED", "RECOVER_FROM_ERROR",
          "UNRECOVERABLE_ERROR", "SERVICE_MODE", "TOKEN_PROGRAMMING_MODE", "UNAVAILABLE",
          "OFFLINE", "DEGRADED"]
VOLTAGE = 230  # V on every line; currents in mA, power in mW, energy in mWh, dates in epoch ms
SEED_START = 1_700_000_000_000  # first seeded session (epoch ms)

class State:
    def __init__(self, a):
        self.lock = threading.Lock()
        self.users = {a.username: {"password": a.password, "recoveryKey": a.recovery_key}}
        self.tokens = {}  # token -> {"user", "type": access|refresh, "exp": host seconds}
        self.token_ttl, self.refreshed_ttl, self.refresh_ttl = a.token_ttl, a.refreshed_ttl, a.refresh_ttl
        self.offset = 0.0  # wallbox clock minus host clock, set by configs/timesynch
        self.boots = 1
        self.events = []  # security log: [epoch ms, event, user, detail]
        self.wallboxes, self.sessions = {}, []
        for n, sn in enumerate(a.serial, 1):
            self.wallboxes[sn] = new_wallbox(sn, n, plugged=(n == 1))
            for k in range(2):  # two closed sessions a wallbox, one day apart
                self.seed_session(self.wallboxes[sn], SEED_START + ((n - 1) * 2 + k) * 86_400_000,
                                  7_200_000, "04A1B2C3D%d" % (k + 1))
        # The accepted RFID tokens (RfidTokenBody by id): at first those the seeded sessions were charged with.
        self.rfid = {}
        for s in self.sessions:
            t = self.rfid.setdefault(s["tokenId"], {"id": s["tokenId"], "name": "Token " + s["tokenId"][-2:],
                                                    "status": "ACCEPTED", "master": False, "details": "",
                                                    "expiryDate": None, "usedDate": None, "changedDate": SEED_START,
                                                    "serialNumbers": []})
            t["usedDate"] = max(t["usedDate"] or 0, s["startDate"])
            if int(s["privorioSerialNumber"]) not in t["serialNumbers"]:
                t["serialNumbers"].append(int(s["privorioSerialNumber"]))
        sn = a.serial[0]
        self.initial_configs = {  # a factory reset restores them
            "policy": {"max_connected_wallboxes": str(len(a.serial)),
                       **{"privorio_serial_number_%d" % i: sn for i, sn in enumerate(a.serial) if i}},
            "lmgmt": {"max_available_current": "32000", "nominal_voltage": str(VOLTAGE),
                      "min_default_current": "6000",
                      **{"failsafe_current_serial_%d" % n: "6000" for n in range(1, len(a.serial) + 1)}},
            "lan": {"lan_dhcp": "false", "lan_ip": "192.0.2.20", "lan_netmask": "255.255.255.0"},
            "wifi": {"wifi_client_enabled": "true", "wifi_client_ssid": "Home", "wifi_client_ip": "198.51.100.30",
                     "wifi_server_enabled": "false", "wifi_server_ssid": "Wallbox-" + sn, "wifi_server_ip": "203.0.113.1"},
            "gsm": {"gsm_enabled": "false", "gsm_apn": ""},
            "network": {"hostname": "wallbox-" + sn},
            "ocpp": {"ocpp_enabled": "true", "ocpp_central_system_url": "wss://central.example/ocpp",
                     "ocpp_heartbeat_interval": "60"},
            "externalmeter": {"provider": "", "address": "", "port": "502", "unit": "1"},
            "io": {"x1_1_mode": "PV", "x1_2_mode": "OFF", "x2_mode": "OFF"},
            "displaytext": {"text": "Welcome"},
            "displaytext/lang": {"en": "Welcome", "de": "Willkommen"},
        }
        self.configs = copy.deepcopy(self.initial_configs)
        self.modules = {"wifi": True, "gsm": False}
        self.boosts = {}  # serial -> host seconds when its boost ends
        self.ocpp_since = time.time()  # the central system's first heartbeat
        self.enrollment = {"status": "UNENROLLED", "config": None}
        self.installer_until = time.time() + a.installer_seconds
        self.installer_settings = {
            "inst_settings_voltages": "230,240", "inst_settings_phase_rotations": "L1L2L3,L2L3L1,L3L1L2",
            "inst_settings_x1_1_modes": "OFF,ENABLE_CHARGING,PV", "inst_settings_x1_2_modes": "OFF,SWITCH_PHASES",
            "inst_settings_x2_modes": "OFF,PHASE_SWITCH,SMART_HOME", "inst_settings_locked": "max_current,phase_used"}
        self.cert_pem = open(a.cert, "rb").read()
        self.certificates = [cert_entry(self.cert_pem, "WEB_UI", 1, False)]
        self.webui_cert = self.cert_pem
        self.mva_retrieved = {}  # (serial, type) -> records copied by the last synch
        self.firmware, self.portal_firmware = a.firmware, a.portal_firmware
        self.portal_info = None  # the last portal check's update information (None: up to date)
        self.request, self.request_status = None, "IDLE"
        self.upload = {"open": False, "name": None, "data": None, "status": "IDLE"}

    def seed_session(self, wb, start, duration, token):
        energy = power(wb, wb["maxPhases"]) * duration // 3_600_000
        s = new_session(self.sessions, wb, start, token)
        s.update(endDate=start + duration, endingMeterValue=wb["meterBase"] + energy,
                 status="CLOSED", terminationReason="UNPLUG_EV")
        wb["meterBase"] += energy

def new_wallbox(sn, number, plugged=False):
    return {"serialNumber": sn, "number": number, "alias": "Wallbox %d" % number, "model": "STAND-IN",
            "ipAddress": "127.0.0.1", "macAddress": "02:00:%s" % ":".join(re.findall("..", sn[-8:].zfill(8))),
            "maxCurrent": 16000, "maxPhases": 3, "phaseUsed": "3", "vehiclePlugged": plugged,
            "state": "READY_FOR_CHARGING" if plugged else "IDLE", "x2active": False,
            "dipSwitchSettings": [False] * 16, "meterBase": 1_000_000, "chargingSince": None}

def new_session(sessions, wb, start, token=None):
    s = {"id": len(sessions) + 1, "privorioSerialNumber": wb["serialNumber"],
         "privorioNumber": wb["number"], "tokenId": token, "startDate": start, "endDate": None,
         "startingMeterValue": wb["meterBase"], "endingMeterValue": None, "status": "PWM_CHARGING",
         "terminationReason": None}
    sessions.append(s)
    return s

def now_ms():
    """The wallbox's clock (epoch ms): host time moved by the last time synchronization."""
    return int((time.time() + S.offset) * 1000)

def log(event, user="", detail=""):
    S.events.append([now_ms(), event, user or "", detail])

def power(wb, lines):
    return wb["maxCurrent"] * VOLTAGE * lines

def phases_used(wb):
    return min(int(wb["phaseUsed"]), wb["maxPhases"]) if str(wb["phaseUsed"]).isdigit() else wb["maxPhases"]

def meter_value(wb):
    since = wb["chargingSince"]
    return wb["meterBase"] + (int(power(wb, phases_used(wb)) * (time.time() - since) / 3600) if since else 0)

def info(wb):
    """PrivorioInfoBody of a wallbox, its meter computed from its charging state."""
    charging = wb["state"] == "CHARGING"
    used = phases_used(wb)
    lines = [{"current": wb["maxCurrent"] if charging and i < used else 0, "voltage": VOLTAGE,
              "socketPhase": "L%d" % (i + 1)} for i in range(wb["maxPhases"])]
    body = {k: v for k, v in wb.items() if k not in ("meterBase", "chargingSince")}
    body["meter"] = {"currentOffered": wb["maxCurrent"] if charging else 0, "meterValue": meter_value(wb),
                     "phasesSupported": wb["maxPhases"], "temperature": 31 if charging else 24,
                     "totalActivePower": sum(l["current"] * l["voltage"] for l in lines),
                     "totalPowerFactor": 990 if charging else 0, "lines": lines}
    return body

def set_state(wb, new, reason="REMOTE"):
    """Moves a wallbox to a state; entering CHARGING opens a session, leaving it closes one."""
    if new not in STATES:
        raise Fail(400, "unknown state " + str(new))
    old = wb["state"]
    if new == "CHARGING" and old != "CHARGING":
        new_session(S.sessions, wb, now_ms())
        wb["chargingSince"] = time.time()
    elif old == "CHARGING" and new != "CHARGING":
        end = meter_value(wb)
        for s in S.sessions:
            if s["privorioSerialNumber"] == wb["serialNumber"] and s["endDate"] is None:
                s.update(endDate=now_ms(), endingMeterValue=end, status="CLOSED", terminationReason=reason)
        wb["meterBase"], wb["chargingSince"] = end, None
    wb["state"] = new

def session_body(s):
    """SessionBody; a running session is measured up to now."""
    end = s["endingMeterValue"] if s["endDate"] else meter_value(S.wallboxes[s["privorioSerialNumber"]])
    energy = end - s["startingMeterValue"]
    return dict(s, endingMeterValue=end, energyConsumed=energy,
                duration=(s["endDate"] or now_ms()) - s["startDate"], price=round(energy / 1e6 * 0.30, 2))

def wallbox(sn):
    if sn not in S.wallboxes:
        raise Fail(404, "unknown wallbox " + sn)
    return S.wallboxes[sn]

# ---------------------------------------------------------------------------------------------
# Tokens and users

def issue(user, kind, ttl):
    """A JWT-shaped token (header.payload.random signature); the state says whether it holds."""
    part = lambda d: base64.urlsafe_b64encode(json.dumps(d, separators=(",", ":")).encode()).rstrip(b"=").decode()
    t = int(time.time())
    token = ".".join([part({"alg": "HS256", "typ": "JWT"}),
                      part({"sub": user, "typ": kind, "iat": t, "exp": int(t + ttl), "jti": secrets.token_hex(8)}),
                      secrets.token_urlsafe(32)])
    S.tokens[token] = {"user": user, "type": kind, "exp": time.time() + ttl}
    return token

def bearer(req, kind):
    """The user of the request's Bearer token of that kind; a missing, unknown, revoked or expired one is 422."""
    h = req.headers.get("Authorization", "")
    t = S.tokens.get(h[7:]) if h.startswith("Bearer ") else None
    if not t or t["type"] != kind or t["exp"] <= time.time():
        raise Fail(422, "invalid or expired %s token" % kind)
    req.token = h[7:]
    return t["user"]

def check_password(body, event):
    name = body.get("username")
    u = S.users.get(name)
    if not u or u["password"] != body.get("password"):
        log(event + "_FAILED", name)
        raise Fail(401, "Invalid username or password.")
    log(event, name)
    return name

def revoke(pred):
    for t in [t for t, v in S.tokens.items() if pred(t, v)]:
        del S.tokens[t]

@route("POST", "jwt/login", auth=None)
def jwt_login(req):
    user = check_password(req.json(), "LOGIN")
    return {"accessToken": issue(user, "access", S.token_ttl), "refreshToken": issue(user, "refresh", S.refresh_ttl)}

@route("POST", "jwt/fresh-login", auth=None)
def jwt_fresh_login(req):
    return {"accessToken": issue(check_password(req.json(), "FRESH_LOGIN"), "access", S.token_ttl)}

@route("POST", "jwt/refresh", auth="refresh")
def jwt_refresh(req):
    log("TOKEN_REFRESHED", req.user)
    return {"accessToken": issue(req.user, "access", S.refreshed_ttl), "refreshToken": req.token}

@route("POST", "jwt/logout")
def jwt_logout(req):
    refresh = req.json().get("refreshToken")
    revoke(lambda t, v: t == req.token or (t == refresh and v["user"] == req.user))
    log("LOGOUT", req.user)
    return status()

@route("POST", "jwt/logoutAll")
def jwt_logout_all(req):
    revoke(lambda t, v: v["user"] == req.user)
    log("LOGOUT_ALL", req.user)
    return status()

def set_password(user, new, event):
    if not new:
        log(event + "_FAILED", user, "empty password")
        return rejected("The new password must not be empty.")
    S.users[user]["password"] = new
    log(event, user)
    return status()

@route("POST", "jwt/change-password")
def jwt_change_password(req):
    b = req.json()
    if b.get("username", req.user) != req.user or S.users[req.user]["password"] != b.get("oldPassword"):
        log("PASSWORD_CHANGE_FAILED", req.user)
        return rejected("The current password is wrong.")
    return set_password(req.user, b.get("newPassword"), "PASSWORD_CHANGED")

@route("POST", "jwt/passwordrecovery", auth=None)
def jwt_password_recovery(req):
    b = req.json()
    u = S.users.get(b.get("username"))
    if not u or u["recoveryKey"] != b.get("recoveryKey"):
        log("PASSWORD_RECOVERY_FAILED", b.get("username"))
        return rejected("Unknown user or wrong recovery key.")
    return set_password(b["username"], b.get("newPassword"), "PASSWORD_RECOVERED")

# ---------------------------------------------------------------------------------------------
# Wallboxes, policy, sessions

def apply_options(wb, o):
    """Writes the PrivorioOptions fields that are given (not null) to a wallbox."""
    for k in ("alias", "number", "maxPhases", "phaseUsed"):
        if o.get(k) is not None:
            wb[k] = o[k]
    if o.get("failsafeCurrent") is not None:
        S.configs["lmgmt"]["failsafe_current_serial_%d" % wb["number"]] = str(o["failsafeCurrent"])
    if o.get("state") is not None:
        set_state(wb, o["state"], "LOCAL")

@route("GET", "wallboxes")
def wallboxes_list(req):
    return {"wallboxes": [info(w) for w in S.wallboxes.values()]}

@route("POST", "wallboxes")
def wallboxes_set(req):
    for o in req.json().get("wallboxes") or []:
        sn = o.get("serialNumber")
        if not sn:
            raise Fail(400, "a wallbox without serialNumber")
        if sn not in S.wallboxes:
            S.wallboxes[sn] = new_wallbox(sn, o.get("number") or len(S.wallboxes) + 1)
            S.configs["lmgmt"].setdefault("failsafe_current_serial_%d" % S.wallboxes[sn]["number"], "6000")
        apply_options(S.wallboxes[sn], o)
    return status()

@route("GET", "wallboxes/{sn}")
def wallbox_get(req, sn):
    return info(wallbox(sn))

@route("PUT", "wallboxes/{sn}")
def wallbox_put(req, sn):
    wb = wallbox(sn)
    apply_options(wb, req.json())
    return info(wb)

@route("POST", "wallboxes/{sn}/start-charging")
def wallbox_start(req, sn):
    wb = wallbox(sn)
    if wb["state"] == "UNAVAILABLE":
        raise Fail(409, "The wallbox is unavailable.")
    set_state(wb, "CHARGING")
    return info(wb)

@route("POST", "wallboxes/{sn}/stop-charging")
def wallbox_stop(req, sn):
    wb = wallbox(sn)
    if wb["state"] == "CHARGING":
        set_state(wb, "READY_FOR_CHARGING", "REMOTE")
    return info(wb)

@route("POST", "wallboxes/{sn}/change-availability")
def wallbox_availability(req, sn):
    wb, available = wallbox(sn), req.json().get("available")
    if not isinstance(available, bool):
        raise Fail(400, "available (true or false) missing")
    set_state(wb, ("READY_FOR_CHARGING" if wb["vehiclePlugged"] else "IDLE") if available else "UNAVAILABLE", "LOCAL")
    return status()

@route("POST", "wallboxes/{sn}/unlock")
def wallbox_unlock(req, sn):
    if wallbox(sn)["state"] == "CHARGING":
        return rejected("The socket can't be unlocked while charging.")
    log("SOCKET_UNLOCKED", req.user, sn)
    return status()

def config_list(req):
    configs = req.json().get("configs")
    if not isinstance(configs, list):
        raise Fail(400, "configs (a list of {key, value}) missing")
    return {c["key"]: c.get("value") for c in configs}

@route("PUT", "configs/policy")
def configs_policy(req):
    S.configs["policy"].update(config_list(req))
    return status()

SESSION_FIELDS = {"SOCKET_NUMBER": "privorioNumber", "SOCKET_SERIAL_NUMBER": "privorioSerialNumber",
                  "SESSION_START_DATE": "startDate", "SESSION_END_DATE": "endDate",
                  "CHARGING_SESSION_STATUS": "status", "TERMINATION_REASON": "terminationReason",
                  "CHARGING_TOKEN_ID": "tokenId"}
NUMERIC_FIELDS = ("SOCKET_NUMBER", "SESSION_START_DATE", "SESSION_END_DATE")
COMPARE = {"gt": lambda a, b: a > b, "gte": lambda a, b: a >= b, "lt": lambda a, b: a < b,
           "lte": lambda a, b: a <= b, "eq": lambda a, b: a == b}

def session_key(s, field):
    v = s[SESSION_FIELDS[field]]
    return now_ms() if field == "SESSION_END_DATE" and v is None else v  # running: ends now

@route("GET", "sessions")
def sessions_list(req):
    """Query: offset, limit, orderField, orderDir (ASC|DESC), filters=FIELD-gt|gte|lt|lte|eq=VALUE (repeated)."""
    rows = [session_body(s) for s in S.sessions]
    for f in req.query.get("filters", []):
        m = re.match(r"^([A-Z_]+)-(gt|gte|lt|lte|eq)=(.*)$", f)
        if not m or m[1] not in SESSION_FIELDS:
            raise Fail(400, "bad filter " + f)
        num = m[1] in NUMERIC_FIELDS and re.fullmatch(r"-?\d+", m[3])
        value = int(m[3]) if num else m[3]
        rows = [r for r in rows if session_key(r, m[1]) is not None
                and COMPARE[m[2]](session_key(r, m[1]) if num else str(session_key(r, m[1])), value)]
    field = req.arg("orderField", "SESSION_START_DATE")
    if field not in SESSION_FIELDS:
        raise Fail(400, "bad orderField " + field)
    rows.sort(key=lambda r: (r[SESSION_FIELDS[field]] is None, r[SESSION_FIELDS[field]] or 0),
              reverse=req.arg("orderDir", "ASC") == "DESC")
    offset, limit = int(req.arg("offset", 0)), req.arg("limit")
    return {"sessions": rows[offset:offset + int(limit) if limit else None]}

# ---------------------------------------------------------------------------------------------
# System

@route("GET", "systems/installer")
def installer(req):
    left = max(0, int(S.installer_until - time.time()))
    return {"configs": [{"key": "inst_enable", "value": "true" if left else "false"},
                        {"key": "inst_remaining_seconds", "value": str(left)}]}

@route("GET", "systems/installer/settings/{setting}")
def installer_setting(req, setting):
    if setting not in S.installer_settings:
        raise Fail(404, "unknown installer setting " + setting)
    return {"configs": [{"key": setting, "value": S.installer_settings[setting]}]}

@route("POST", "systems/reboot")
def reboot(req):
    for wb in S.wallboxes.values():
        if wb["state"] == "CHARGING":
            set_state(wb, "READY_FOR_CHARGING", "SOCKET_REBOOT")
    S.boots += 1
    log("REBOOT", req.user, "boot %d" % S.boots)
    return status()

@route("POST", "systems/factoryreset/configuration")
def factory_reset(req):
    S.configs = copy.deepcopy(S.initial_configs)
    log("FACTORY_RESET", req.user, "configuration")
    return status()

@route("POST", "configs/timesynch")
def time_sync(req):
    t = req.json().get("time")
    if not isinstance(t, int) or t <= 0:
        raise Fail(400, "time (unix seconds) missing")
    S.offset = t - time.time()
    log("TIME_SYNC", req.user, str(t))
    return status()

# ---------------------------------------------------------------------------------------------
# Certificates

def cert_entry(pem, purpose, n, deletable):
    """CertificateBody of a PEM certificate, decoded with the ssl module."""
    with tempfile.NamedTemporaryFile(suffix=".pem") as f:
        f.write(pem)
        f.flush()
        try:
            c = ssl._ssl._test_decode_cert(f.name)
        except Exception:
            raise Fail(400, "Not a certificate.")
    cn = lambda name: dict(x[0] for x in name).get("commonName", "")
    ms = lambda t: int(ssl.cert_time_to_seconds(t) * 1000)
    return {"id": "cert-%d" % n, "domain": cn(c["subject"]), "issuedBy": cn(c["issuer"]), "purpose": purpose,
            "serialNumber": c["serialNumber"], "validFrom": ms(c["notBefore"]), "validTo": ms(c["notAfter"]),
            "delete": deletable}

def pfx_to_pem(data, password):
    """The certificate of a PKCS#12 file (openssl checks the password)."""
    with tempfile.NamedTemporaryFile(suffix=".p12") as f:
        f.write(data)
        f.flush()
        r = subprocess.run(["openssl", "pkcs12", "-in", f.name, "-passin", "stdin", "-nokeys", "-clcerts"],
                           input=(password or "").encode() + b"\n", capture_output=True)
    if r.returncode or b"BEGIN CERTIFICATE" not in r.stdout:
        raise Fail(400, "Not a PKCS#12 file, or a wrong password.")
    return r.stdout[r.stdout.index(b"-----BEGIN"):]

def install(req, pem, purpose):
    entry = cert_entry(pem, purpose, len(S.certificates) + 1, True)
    S.certificates.append(entry)
    log("CERTIFICATE_INSTALLED", req.user, "%s %s" % (purpose, entry["serialNumber"]))
    return entry

@route("GET", "certificates")
def certificates(req):
    return {"certificates": S.certificates}

@route("POST", "certificates/install/centralsystem")
def install_central(req):
    return install(req, req.file()[1], "CENTRAL_SYSTEM")

@route("POST", "certificates/install/ocppserver")
def install_ocpp(req):
    return install(req, pfx_to_pem(req.file()[1], req.arg("password")), "OCPP_SERVER")

@route("POST", "configs/webui/certificate/import")
def import_webui(req):
    pem = pfx_to_pem(req.file()[1], req.arg("password"))
    entry = cert_entry(pem, "WEB_UI", 1, False)
    S.certificates[0], S.webui_cert = entry, pem
    log("CERTIFICATE_INSTALLED", req.user, "WEB_UI " + entry["serialNumber"])
    return status()

@route("GET", "configs/webui/certificate/info")
def webui_info(req):
    c = cert_entry(S.webui_cert, "WEB_UI", 1, False)
    day = lambda ms: time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(ms / 1000))
    return "issuer=CN=%s\nsubject=CN=%s\nnotBefore=%s\nnotAfter=%s\n" % (
        c["issuedBy"], c["domain"], day(c["validFrom"]), day(c["validTo"]))

# ---------------------------------------------------------------------------------------------
# Downloads: diagnostics, security log, MVA records

def download(name, mime, data):
    return 200, data, {"Content-Disposition": "attachment; filename=" + name,
                       "Content-Type": mime + "; charset=utf-8"}

def csv(header, rows):
    return "\n".join([header] + [",".join("" if v is None else str(v) for v in r) for r in rows]) + "\n"

@route("GET", "securitylogs/export")
def security_logs(req):
    return download("securitylog-%s.csv" % next(iter(S.wallboxes)), "text/csv",
                    csv("time,event,user,detail", S.events).encode())

@route("GET", "configs/diagnostics/export")
def diagnostics(req):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("state.json", json.dumps({
            "time": now_ms(), "boots": S.boots, "firmware": S.firmware, "configs": S.configs,
            "wallboxes": [info(w) for w in S.wallboxes.values()], "certificates": S.certificates,
            "update": {"request": S.request_status, "upload": S.upload["status"]}}, indent=1))
        z.writestr("security.log", csv("time,event,user,detail", S.events))
    return download("diagnostics-%s.zip" % next(iter(S.wallboxes)), "application/zip", buf.getvalue())

def mva_records(sn, kind):
    """MEASUREMENT: the meter readings of the wallbox's closed sessions; LOG: the security log."""
    wallbox(sn)
    if kind == "MEASUREMENT":
        return [[s["id"], s["startDate"], s["endDate"], s["startingMeterValue"], s["endingMeterValue"]]
                for s in S.sessions if s["privorioSerialNumber"] == sn and s["endDate"]]
    if kind == "LOG":
        return S.events
    raise Fail(400, "unknown MVA record type " + kind)

MVA_HEADER = {"MEASUREMENT": "session,startDate,endDate,startingMeterValue,endingMeterValue",
              "LOG": "time,event,user,detail"}

@route("GET", "mvas")
def mvas(req):
    return {"mvas": [{"serialNumber": sn, "number": w["number"],
                      **{k.lower() + "Records": len(mva_records(sn, k)) for k in MVA_HEADER}}
                     for sn, w in S.wallboxes.items()]}

@route("GET", "mvas/synch/{sn}/{kind}")
def mva_synch(req, sn, kind):
    total = len(mva_records(sn, kind))
    missing = total - S.mva_retrieved.get((sn, kind), 0)
    S.mva_retrieved[(sn, kind)] = total
    return {"missingRecords": missing, "msg": "%d of %d records copied" % (missing, total)}

@route("GET", "mvas/synch/status/{sn}/{kind}")
def mva_status(req, sn, kind):
    return {"retrievedRecordsCount": S.mva_retrieved.get((sn, kind), 0),
            "totalRecordsCount": len(mva_records(sn, kind))}

@route("GET", "mvas/export/{sn}/{kind}")
def mva_export(req, sn, kind):
    rows = mva_records(sn, kind)[:S.mva_retrieved.get((sn, kind), 0)]
    return download("mva-%s-%s.csv" % (sn, kind.lower()), "text/csv", csv(MVA_HEADER[kind], rows).encode())

# ---------------------------------------------------------------------------------------------
# Firmware updates

def signature(location):
    return hashlib.sha256(("signed:" + location).encode()).hexdigest()

@route("POST", "updates/portal/check")
def portal_check(req):
    language = req.json().get("language")
    if not S.portal_firmware or S.portal_firmware == S.firmware:
        S.portal_info = None
        return 204, None
    loc = "https://portal.example/firmware/%s.raucb" % S.portal_firmware
    S.portal_info = {"location": loc, "checkDate": now_ms(), "retries": 3, "retryInterval": 60,
                     "description": "Firmware %s (installed %s)%s" % (
                         S.portal_firmware, S.firmware, " [%s]" % language if language else ""),
                     "signingCertificate": S.cert_pem.decode(), "signature": signature(loc)}
    return S.portal_info

@route("GET", "updates/portal")
def portal_cached(req):
    if S.portal_info is None:
        return 202, status("Firmware %s is up to date." % S.firmware)
    return S.portal_info

@route("POST", "updates/request")
def update_request(req):
    b = req.json()
    if not b.get("location"):
        return rejected("location missing")
    S.request, S.request_status = b, "DOWNLOAD_SCHEDULED"
    log("UPDATE_REQUESTED", req.user, b["location"])
    return status()

@route("GET", "updates/request/status")
def update_request_status(req):
    current = S.request_status
    if current == "DOWNLOADED":
        ok = S.request.get("signature") == signature(S.request["location"])
        S.request_status = "SIGNATURE_VERIFIED" if ok else "INVALID_SIGNATURE"
    else:
        S.request_status = {"DOWNLOAD_SCHEDULED": "DOWNLOADING", "DOWNLOADING": "DOWNLOADED",
                            "SIGNATURE_VERIFIED": "INSTALLING", "INSTALLING": "INSTALLED"}.get(current, current)
    if S.request_status == "INSTALLED" and current == "INSTALLING":
        S.firmware = re.sub(r"^.*/|\.raucb$", "", S.request["location"])
        S.portal_info = None
        log("UPDATE_INSTALLED", req.user, S.firmware)
    return {"updateProcessStatus": current}

@route("POST", "updates/upload/prepare")
def upload_prepare(req):
    S.upload = {"open": True, "name": None, "data": None, "status": "IDLE"}
    return status()

@route("POST", "updates/upload")
def upload(req):
    """Raw body with a "filename" header, or multipart part files[]."""
    if not S.upload["open"]:
        return rejected("Upload not prepared (updates/upload/prepare).")
    name, data = req.file() if req.headers.get("Content-Type", "").startswith("multipart/") \
        else (req.headers.get("filename"), req.body)
    if not data:
        return rejected("The update file is empty.")
    S.upload.update(name=name or "update.raucb", data=data, status="DOWNLOADED")
    log("UPDATE_UPLOADED", req.user, "%s %d bytes" % (S.upload["name"], len(data)))
    return status("received %s: %d bytes, sha256 %s" % (S.upload["name"], len(data), hashlib.sha256(data).hexdigest()))

@route("GET", "updates/upload/status")
def upload_status(req):
    current = S.upload["status"]
    S.upload["status"] = "INSTALLED" if current == "INSTALLING" else current
    if current == "INSTALLING":  # a version in the file's name becomes the installed one
        S.firmware = (re.findall(r"\d+\.\d+\.\d+", S.upload["name"]) or [S.firmware])[-1]
        log("UPDATE_INSTALLED", req.user, S.upload["name"])
    return {"updateProcessStatus": current}

@route("POST", "updates/upload/start")
def upload_start(req):
    if not S.upload["data"]:  # the app reads a missing file from the bare 400; a msg would replace it (JsonErrorInterceptor)
        raise Fail(400, "")
    S.upload.update(open=False, status="INSTALLING")
    return status()

# ---------------------------------------------------------------------------------------------
# HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "wallbox-rest-stand-in"
    prefix = ""

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                if not size:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def json(self):
        try:
            body = json.loads(self.body or b"{}")
        except ValueError:
            raise Fail(400, "The body is not JSON.")
        if not isinstance(body, dict):
            raise Fail(400, "The body is not a JSON object.")
        return body

    def arg(self, name, default=None):
        return self.query.get(name, [default])[0]

    def file(self):
        """(filename, bytes) of the multipart part files[]."""
        ctype = self.headers.get("Content-Type", "")
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + self.body)
        for part in msg.iter_parts() if msg.is_multipart() else []:
            if part.get_param("name", header="content-disposition") == "files[]":
                return part.get_filename(), part.get_payload(decode=True)
        raise Fail(400, "multipart part files[] missing")

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path.strip("/")
        self.body, self.query = self.read_body(), parse_qs(url.query, keep_blank_values=True)
        try:
            if self.prefix and not (path + "/").startswith(self.prefix + "/"):
                raise Fail(404, "no such path")
            path = path[len(self.prefix):].strip("/")
            hits = [(meth, m, fn, auth) for meth, pat, fn, auth in ROUTES if (m := pat.match(path))]
            fit = [h for h in hits if h[0] == self.command]
            if not fit:
                raise Fail(405 if hits else 404, "no %s %s" % (self.command, path))
            _, m, fn, auth = fit[0]
            with S.lock:
                self.user = bearer(self, auth) if auth else None
                result = fn(self, **m.groupdict())
        except Fail as e:
            result = (e.code, status(e.msg, False, e.code))
        except Exception as e:  # a fault of the stand-in: 500, with the trace on stderr
            traceback.print_exc()
            result = (500, status(repr(e), False, 500))
        code, body, headers = (result + ({},))[:3] if isinstance(result, tuple) else (200, result, {})
        if isinstance(body, (dict, list)):
            body, headers = json.dumps(body).encode(), {"Content-Type": "application/json; charset=utf-8", **headers}
        elif isinstance(body, str):
            body, headers = body.encode(), {"Content-Type": "text/plain; charset=utf-8", **headers}
        self.send_response(code)
        for k, v in headers.items():
            self.send_header(k, v)
        body = b"" if code in (204, 304) or body is None else body
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_DELETE = handle_any

class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        print("connection from %s:%d: %s" % (client_address + (sys.exc_info()[1],)), file=sys.stderr)

# ---------------------------------------------------------------------------------------------
# Configuration by type and the power configuration, PV status and boost, OCPP status,
# network interfaces (v1 ifconfig text, v2 JSON) and modules, external meter

BOOST_SECONDS = 1800  # a charging session boost lasts this long unless stopped
METER_PROVIDERS = ["MODBUS_TCP", "SUNSPEC", "SML"]

def check_write(current, changes):
    """Only known keys; a key holding a number takes only a number."""
    for k, v in changes.items():
        if k not in current:
            raise Fail(400, "unknown key %s" % k)
        if str(current[k]).isdigit() and not str(v).isdigit():
            raise Fail(400, "%s must be a number" % k)

def config_section(section):
    if section not in S.configs:
        raise Fail(404, "unknown configuration " + section)
    return S.configs[section]

@route("GET", "configs/{section}")
def config_get(req, section):
    """configs/<type>[?key=K]: the section's {configs:[{key, value}]}, or only K's."""
    c, key = config_section(section), req.arg("key")
    if key is not None and key not in c:
        raise Fail(404, "unknown key %s in %s" % (key, section))
    return {"configs": [{"key": k, "value": v} for k, v in c.items() if key in (None, k)]}

@route("PUT", "configs/{section}")
@route("PUT", "configs")
def config_put(req, section=None):
    """configs/<type> {configs:[…]}; the root configs/ is the power configuration (max_current mA,
    phase_used) of the wallbox serving the API, the first."""
    changes = config_list(req)
    if section is None:
        wb = next(iter(S.wallboxes.values()))
        check_write({"max_current": str(wb["maxCurrent"]), "phase_used": str(wb["phaseUsed"])}, changes)
        wb["maxCurrent"] = int(changes.get("max_current", wb["maxCurrent"]))
        wb["phaseUsed"] = str(changes.get("phase_used", wb["phaseUsed"]))
    else:
        c = config_section(section)
        check_write(c, changes)
        c.update({k: str(v) for k, v in changes.items()})
    log("CONFIGURATION_CHANGED", req.user, ",".join(changes))
    return status()

@route("GET", "configs/displaytext/lang")
def config_get_lang(req):  # the one type whose path spans two segments
    return config_get(req, "displaytext/lang")

@route("PUT", "configs/displaytext/lang")
def config_put_lang(req):
    return config_put(req, "displaytext/lang")

def interfaces():
    """(name, type, ip, mac) of each interface that is up, from the LAN and Wi-Fi configuration."""
    lan, wifi = S.configs["lan"], S.configs["wifi"]
    rows = [("eth0", "ETHERNET", lan["lan_ip"], "02:00:00:00:00:01")]
    if S.modules["wifi"] and wifi["wifi_server_enabled"] == "true":
        rows.append(("eth1", "ACCESS_POINT", wifi["wifi_server_ip"], "02:00:00:00:00:03"))
    rows.append(("lo", "LOOPBACK", "127.0.0.1", None))
    if S.modules["wifi"] and wifi["wifi_client_enabled"] == "true":
        rows.append(("wlan0", "WIFI", wifi["wifi_client_ip"], "02:00:00:00:00:02"))
    return rows

@route("GET", "systems/network/ifconfig")
def ifconfig(req):
    """API v1: ifconfig's text, the name padded to 10 columns, inet addr on the next line."""
    encap = lambda mac: "Ethernet  HWaddr %s" % mac if mac else "Local Loopback"
    return "".join("%-10sLink encap:%s  \n           inet addr:%s  Mask:255.255.255.0\n"
                   "           UP RUNNING  MTU:1500  Metric:1\n\n" % (n, encap(mac), ip)
                   for n, _, ip, mac in interfaces())

@route("GET", "systems/network/interfaces")
def network_interfaces(req):
    """API v2: {data:[InterfaceV2Body]}."""
    return {"data": [{"name": n, "type": t, "ipv4Addr": ip, "ipv6Addr": None, "macAddr": mac, "mtu": "1500",
                      "state": "UP"} for n, t, ip, mac in interfaces()]}

@route("GET", "configs/{modem}/module")
def network_module(req, modem):
    if modem not in S.modules:
        raise Fail(404, "unknown module " + modem)
    return {"hasModule": S.modules[modem]}

@route("GET", "configs/ocpp/status")
def ocpp_status(req):
    """Connected while enabled with a central system; heartbeats every ocpp_heartbeat_interval s."""
    c = S.configs["ocpp"]
    if c["ocpp_enabled"] != "true" or not c["ocpp_central_system_url"]:
        return {"lastHearbeat": None, "status": "DISCONNECTED"}
    every = max(1, int(c["ocpp_heartbeat_interval"]))
    beat = S.ocpp_since + (time.time() - S.ocpp_since) // every * every
    return {"lastHearbeat": int((beat + S.offset) * 1000), "status": "CONNECTED"}

def boost_left(sn):
    left = int(S.boosts.get(sn, 0) - time.time())
    if left <= 0:
        S.boosts.pop(sn, None)
    return max(0, left)

@route("GET", "wallboxes/{sn}/pv-status")
def pv_status(req, sn):
    wb, left = wallbox(sn), boost_left(sn)
    if left:
        return {"pvStatus": "PV_BOOST", "timeLeftSec": left}
    if S.configs["io"]["x1_1_mode"] != "PV" or not wb["vehiclePlugged"]:
        return {"pvStatus": "PV_NONE", "timeLeftSec": 0}
    return {"pvStatus": "PV_OPTIMIZING" if wb["state"] == "CHARGING" else "PV_PRE_CHARGING", "timeLeftSec": 0}

@route("POST", "wallboxes/{sn}/start-boost")
def start_boost(req, sn):
    """?current=mA: charges at that current for BOOST_SECONDS, whatever the PV surplus."""
    wb, current = wallbox(sn), req.arg("current", "")
    if not current.isdigit():
        raise Fail(400, "current (mA) missing")
    if not wb["vehiclePlugged"]:
        return rejected("No vehicle is plugged in.")
    if int(current) > wb["maxCurrent"]:
        return rejected("The boost current exceeds the wallbox's %d mA." % wb["maxCurrent"])
    S.boosts[sn] = time.time() + BOOST_SECONDS
    set_state(wb, "CHARGING")
    return status()

@route("POST", "wallboxes/{sn}/stop-boost")
def stop_boost(req, sn):
    wallbox(sn)
    if not boost_left(sn):
        return rejected("No boost is running.")
    del S.boosts[sn]
    return status()

@route("GET", "configs/externalmeter/providers")
def meter_providers(req):
    return {"configs": [{"key": "providers", "value": ",".join(METER_PROVIDERS)}]}

@route("POST", "configs/externalmeter/test")
def meter_test(req):
    """{address, port, provider, unit}: accepted when something answers TCP at address:port. The
    stand-in reaches nothing beyond this machine: at any address but a loopback one no meter answers."""
    b = req.json()
    if b.get("provider") not in METER_PROVIDERS:
        raise Fail(400, "unknown provider %s" % b.get("provider"))
    try:
        if not ipaddress.ip_address(b.get("address")).is_loopback:
            raise ValueError("not a loopback address")
        socket.create_connection((b.get("address"), int(b.get("port"))), timeout=2).close()
    except (OSError, TypeError, ValueError):
        return rejected("No meter answers at %s:%s." % (b.get("address"), b.get("port")))
    return status()

# RFID tokens, portal enrollment, what the REST API tells of itself without a login

API_VERSION = "2.0.0"  # the version of the REST API this stand-in answers
RFID_FIELDS = {"ID": "id", "NAME": "name", "STATUS": "status", "EXPIRY_DATE": "expiryDate",
               "USED_DATE": "usedDate", "CHANGED_DATE": "changedDate"}
RFID_COLUMNS = ["id", "name", "status", "master", "details", "expiryDate", "usedDate", "changedDate",
                "serialNumbers"]

def rfid_token(tid):
    if tid not in S.rfid:
        raise Fail(404, "Unknown RFID token %s." % tid)
    return S.rfid[tid]

def rfid_write(t, body):
    """Writes the given (not null) RfidTokenBody fields to a token; its id stays."""
    for k in RFID_COLUMNS[1:]:
        if body.get(k) is not None:
            t[k] = body[k]
    t["changedDate"] = now_ms()
    return t

@route("GET", "rfidtokens")
def rfid_list(req):
    """Query as sessions/ (offset, limit: 0 or none for all, orderField an RfidField, orderDir, filters)."""
    rows = list(S.rfid.values())
    for f in req.query.get("filters", []):
        m = re.match(r"^([A-Z_]+)-(gt|gte|lt|lte|eq)=(.*)$", f)
        if not m or m[1] not in RFID_FIELDS:
            raise Fail(400, "bad filter " + f)
        key, num = RFID_FIELDS[m[1]], m[1].endswith("_DATE") and re.fullmatch(r"-?\d+", m[3])
        rows = [r for r in rows if r[key] is not None
                and COMPARE[m[2]](r[key] if num else str(r[key]), int(m[3]) if num else m[3])]
    field = req.arg("orderField") or "ID"
    if field not in RFID_FIELDS:
        raise Fail(400, "bad orderField " + field)
    rows.sort(key=lambda r: (r[RFID_FIELDS[field]] is None, r[RFID_FIELDS[field]] or 0),
              reverse=req.arg("orderDir", "ASC") == "DESC")
    offset, limit = int(req.arg("offset") or 0), int(req.arg("limit") or 0)
    return {"tokens": rows[offset:offset + limit if limit > 0 else None]}

@route("POST", "rfidtokens")
def rfid_add(req):
    body = req.json()
    if not body.get("id"):
        raise Fail(400, "The token has no id.")
    if body["id"] in S.rfid:
        raise Fail(409, "RFID token %s exists." % body["id"])
    t = rfid_write({"id": body["id"], "status": "ACCEPTED", "master": False, "serialNumbers": [],
                    **{k: None for k in ("name", "details", "expiryDate", "usedDate")}}, body)
    S.rfid[t["id"]] = t
    log("RFID_TOKEN_ADDED", req.user, t["id"])
    return t

@route("PUT", "rfidtokens/{tid}")
def rfid_edit(req, tid):
    t = rfid_write(rfid_token(tid), req.json())
    log("RFID_TOKEN_CHANGED", req.user, tid)
    return t

@route("DELETE", "rfidtokens/{tid}")
def rfid_remove(req, tid):
    del S.rfid[rfid_token(tid)["id"]]
    log("RFID_TOKEN_REMOVED", req.user, tid)
    return status()

def rfid_cell(v):
    return " ".join(map(str, v)) if isinstance(v, list) else str(v).lower() if isinstance(v, bool) else v

@route("GET", "rfidtokens/export")
def rfid_export(req):
    rows = [[rfid_cell(t[k]) for k in RFID_COLUMNS] for t in S.rfid.values()]
    return download("rfid-tokens-%s.csv" % next(iter(S.wallboxes)), "text/csv", csv(",".join(RFID_COLUMNS), rows).encode())

@route("POST", "rfidtokens/import")
def rfid_import(req):
    """A CSV as the export's (a header naming the columns, id needed); a row adds or replaces its token."""
    lines = [l.split(",") for l in req.file()[1].decode("utf-8", "replace").splitlines() if l.strip()]
    head = [h.strip() for h in lines[0]] if lines else []
    if "id" not in head or any(h not in RFID_COLUMNS for h in head):
        return rejected("The CSV needs a header of the columns %s, with id." % ",".join(RFID_COLUMNS))
    rows = [dict(zip(head, (c.strip() for c in row))) for row in lines[1:]]
    for n, row in enumerate(lines[1:], 2):
        if len(row) != len(head) or not rows[n - 2]["id"]:
            return rejected("Line %d: %d columns or no id." % (n, len(row)))
    for v in rows:
        num = lambda k: int(v[k]) if v.get(k) else None
        S.rfid[v["id"]] = {"id": v["id"], "name": v.get("name") or None, "status": v.get("status") or "ACCEPTED",
                           "master": v.get("master", "").lower() == "true", "details": v.get("details") or None,
                           "expiryDate": num("expiryDate"), "usedDate": num("usedDate"), "changedDate": now_ms(),
                           "serialNumbers": [int(x) for x in v.get("serialNumbers", "").split()]}
    log("RFID_TOKENS_IMPORTED", req.user, "%d tokens" % (len(lines) - 1))
    return status("%d tokens imported" % (len(lines) - 1))

@route("GET", "enrollment/status")
def enrollment_status(req):
    return S.enrollment["status"]

def enroll(req, config, model):
    """The wallbox enrolls with the portal of config (host and enrollment token needed)."""
    if not config.get("portalHost") or not config.get("portalEnrollmentToken"):
        return rejected("The portal configuration needs portalHost and portalEnrollmentToken.")
    if model == "P40" and config.get("portalSecurityProfile") not in (0, 1, 2, 3):
        return rejected("A P40 needs portalSecurityProfile 0 to 3.")
    S.enrollment.update(status="ENROLLED", config=dict(config, model=model))
    log("PORTAL_ENROLLED", req.user, "%s %s" % (model, config["portalHost"]))
    return status()

@route("POST", "enrollment/start")
def enrollment_start(req):
    config = S.enrollment["config"]
    if not config:
        return rejected("No portal configuration stored.")
    return enroll(req, config, config["model"])

@route("POST", "enrollment/start/configuration")
def enrollment_configured(req):
    return enroll(req, req.json(), "P30")

@route("POST", "enrollment/start/configuration/p40")
def enrollment_configured_p40(req):
    return enroll(req, req.json(), "P40")

@route("POST", "enrollment/unenroll")
def enrollment_stop(req):
    if S.enrollment["status"] != "ENROLLED":
        return rejected("The wallbox is not enrolled.")
    S.enrollment["status"] = "UNENROLLED"
    log("PORTAL_UNENROLLED", req.user)
    return status()

@route("GET", "info/version", auth=None)
def info_version(req):
    return {"apiVersion": API_VERSION}

@route("GET", "info/serialnumber", auth=None)
def info_serial(req):
    return {"serialNumber": next(iter(S.wallboxes))}

def main():
    p = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    p.add_argument("--port", type=int, default=0, help="port on 127.0.0.1 (0: a free one)")
    p.add_argument("--cert", required=True, help="PEM certificate (make-cert.sh)")
    p.add_argument("--key", required=True, help="PEM private key")
    p.add_argument("--prefix", default="", help="path prefix before the API paths (none by default)")
    p.add_argument("--username", default="admin")
    p.add_argument("--password", default="admin-password")
    p.add_argument("--recovery-key", default="RECOVERY-1234")
    p.add_argument("--serial", action="append", help="a wallbox's serial number, repeatable; the first is "
                   "number 1 with a vehicle plugged (default 22000001 and 22000002)")
    p.add_argument("--token-ttl", type=float, default=3600, help="seconds an access token from login lives")
    p.add_argument("--refreshed-ttl", type=float, default=3600, help="seconds one from jwt/refresh lives")
    p.add_argument("--refresh-ttl", type=float, default=86400, help="seconds a refresh token lives")
    p.add_argument("--installer-seconds", type=int, default=900, help="installer mode time left at start")
    p.add_argument("--firmware", default="2.1.0", help="installed firmware version")
    p.add_argument("--portal-firmware", help="version the portal offers (none: up to date)")
    a = p.parse_args()
    a.serial = a.serial or ["22000001", "22000002"]
    global S
    S = State(a)
    Handler.prefix = a.prefix.strip("/")
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(a.cert, a.key)
    server = Server(("127.0.0.1", a.port), Handler)
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
