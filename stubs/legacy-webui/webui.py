#!/usr/bin/env python3
"""Stand-in for an older wallbox's web UI over plain HTTP, and for the firmware files that the
app's legacy update path downloads; for the project's tests and tries. Written from the app's
callers (legacyupdate.*, app.update.UpdateController), not from any device's code.

All state is in memory: user and password, sessions (cookie PHPSESSID, each with its CSRF token and
login flag), firmware version, REST API flag and alias, update status. Every answer is made from it.

Pages (each answer sets "Set-Cookie: PHPSESSID=<id>; path=/" for the session it used; a request
without a known session cookie gets a new session). The values a parser reads sit in each HTML page
as <input type="hidden" id="NAME" name="NAME" value="VALUE">, in js/webui.js.php as var NAME = "VALUE";
  GET  index.php        logged in: 302 to user.php; else the login page (csrftoken)
  GET  user.php         logged in: csrftoken, version, updatestatus, updateprogress, restapi, restapialias
  GET  control.php      the same values, plus a form for uploadupdate.php; not logged in: 302 index.php
  GET  js/webui.js.php  var csrftoken = "..."; (no login needed)
  POST ajax.php         JSON body, told apart by its keys, csrftoken checked on each:
        {username, password}              login: {msg, error:"false"|"true"}; success gives a new id
        {oldpassword, newpassword}        password change: {msg, error}
        {restapi:{alias, enable}}         REST API flag: {msg, error}
        {updatestatus:true}               {msg, status, progress}
        {updateinstall:true}              installs the uploaded file: {msg, error}
  POST uploadupdate.php multipart: part "uploadfile" (*.keb) checked by its header and checksum
  GET  blobcontainer/<ANY>_SW_<major>_<minor>[_<patch>].keb   a generated firmware file (no login)
Update status: IDLE, UPLOADED (a file is checked and waits), UPDATING (for --install-seconds after
install; the version then moves on to the file's), DONE, FAILED (install without an uploaded file).

Run: python3 webui.py [--port 0] [--user admin] [--password admin] [--version 1.9.0]
                      [--install-seconds 10]        prints "listening on PORT" once ready.
"""
import argparse
import email.parser
import email.policy
import hashlib
import html
import json
import re
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

COOKIE = "PHPSESSID"
MAGIC = b"FIRMWARE-STANDIN\n"
FAILED = "Firmware update has failed"
MESSAGES = {"IDLE": "", "UPLOADED": "Firmware uploaded", "UPDATING": "Firmware update in progress",
            "DONE": "Firmware update successful", "FAILED": FAILED}
FIRMWARE_NAME = re.compile(r"^/blobcontainer/\w+?_SW_(\d+)_(\d+)(?:_(\d+))?\.keb$")


def parse_version(text):
    m = re.fullmatch(r"(\d+)\.(\d+)\.(\d+)", text)
    return tuple(int(g) for g in m.groups()) if m else None


def firmware_bytes(version):
    """A firmware file: a header naming its version and the SHA-256 of the payload, then the
    payload (4 KiB derived from the version)."""
    payload, block = b"", version.encode()
    while len(payload) < 4096:
        block = hashlib.sha256(block).digest()
        payload += block
    head = "version=%s\nsha256=%s\n\n" % (version, hashlib.sha256(payload).hexdigest())
    return MAGIC + head.encode() + payload


def firmware_version(data):
    """The version a firmware file carries, or None when it is not a whole firmware file."""
    if not data.startswith(MAGIC) or b"\n\n" not in data:
        return None
    head, payload = data[len(MAGIC):].split(b"\n\n", 1)
    fields = dict(line.split("=", 1) for line in head.decode("ascii", "replace").splitlines() if "=" in line)
    if fields.get("sha256") != hashlib.sha256(payload).hexdigest():
        return None
    return fields.get("version") if parse_version(fields.get("version", "")) else None


class WebUi:
    """The wallbox's state; every method runs under the lock."""

    def __init__(self, user, password, version, install_seconds):
        self.lock = threading.Lock()
        self.user, self.password, self.version = user, password, version
        self.install_seconds = install_seconds
        self.sessions = {}  # id -> {"csrf": token, "login": bool}
        self.restapi, self.restapi_alias = False, ""
        self.status, self.pending, self.started = "IDLE", None, 0.0

    def session(self, sid):
        if sid not in self.sessions:
            sid = secrets.token_hex(13)
            self.sessions[sid] = {"csrf": secrets.token_hex(16), "login": False}
        return sid

    def tick(self):
        """Moves a running install on: the version becomes the uploaded one when time is up."""
        if self.status == "UPDATING" and time.monotonic() - self.started >= self.install_seconds:
            self.version, self.status, self.pending = self.pending, "DONE", None

    def progress(self):
        if self.status == "UPDATING":
            return min(99, int((time.monotonic() - self.started) * 100 / max(self.install_seconds, 0.001)))
        return 100 if self.status == "DONE" else 0

    def values(self, sid):
        self.tick()
        return {"csrftoken": self.sessions[sid]["csrf"], "version": self.version,
                "updatestatus": self.status, "updateprogress": str(self.progress()),
                "restapi": "1" if self.restapi else "0", "restapialias": self.restapi_alias}

    def ajax(self, sid, body):
        """Answers a POST to ajax.php: (HTTP status, JSON object, session id to set)."""
        s = self.sessions[sid]
        if not isinstance(body, dict) or body.get("csrftoken") != s["csrf"]:
            return 403, {"msg": "Invalid CSRF token", "error": "true"}, sid
        if "username" in body or "password" in body:
            if body.get("username") != self.user or body.get("password") != self.password:
                return 200, {"msg": "Wrong username or password", "error": "true"}, sid
            # A login gives the session a new id; its CSRF token stays.
            del self.sessions[sid]
            sid = secrets.token_hex(13)
            self.sessions[sid] = dict(s, login=True)
            return 200, {"msg": "Login successful", "error": "false"}, sid
        if not s["login"]:
            return 403, {"msg": "Not logged in", "error": "true"}, sid
        self.tick()
        if "oldpassword" in body or "newpassword" in body:
            if body.get("oldpassword") != self.password:
                return 200, {"msg": "Old password is wrong", "error": "true"}, sid
            if not isinstance(body.get("newpassword"), str) or not body["newpassword"]:
                return 200, {"msg": "New password must not be empty", "error": "true"}, sid
            self.password = body["newpassword"]
            return 200, {"msg": "Password changed", "error": "false"}, sid
        if isinstance(body.get("restapi"), dict):
            self.restapi = body["restapi"].get("enable") is True
            self.restapi_alias = str(body["restapi"].get("alias") or "")
            return 200, {"msg": "REST API " + ("enabled" if self.restapi else "disabled"), "error": "false"}, sid
        if body.get("updatestatus") is True:
            return 200, {"msg": MESSAGES[self.status], "status": self.status, "progress": self.progress()}, sid
        if body.get("updateinstall") is True:
            if self.status == "UPDATING":
                return 409, {"msg": "Firmware update in progress", "error": "true"}, sid
            if self.status != "UPLOADED":
                self.status = "FAILED"
                return 200, {"msg": FAILED, "error": "true"}, sid
            self.status, self.started = "UPDATING", time.monotonic()
            return 200, {"msg": "Firmware update to %s started" % self.pending, "error": "false"}, sid
        return 400, {"msg": "Unknown request", "error": "true"}, sid

    def upload(self, sid, parts):
        """Answers a POST to uploadupdate.php: (HTTP status, JSON object)."""
        if not self.sessions[sid]["login"]:
            return 403, {"msg": "Not logged in", "error": "true"}
        self.tick()
        if self.status == "UPDATING":
            return 409, {"msg": "Firmware update in progress", "error": "true"}
        name, data = parts.get("uploadfile", (None, b""))
        if not name or not name.endswith(".keb"):
            return 400, {"msg": "No .keb file in part uploadfile", "error": "true"}
        version = firmware_version(data)
        if version is None:
            return 400, {"msg": "Not a valid firmware file", "error": "true"}
        if parse_version(version) <= parse_version(self.version):
            return 400, {"msg": "Firmware %s is not newer than %s" % (version, self.version), "error": "true"}
        self.status, self.pending = "UPLOADED", version
        return 200, {"msg": "Firmware %s uploaded" % version, "error": "false"}


def page(title, values, extra=""):
    fields = "\n".join('<input type="hidden" id="%s" name="%s" value="%s">' % (k, k, html.escape(v))
                       for k, v in values.items())
    shown = "".join("<dt>%s</dt><dd>%s</dd>" % (k, html.escape(v)) for k, v in values.items() if k != "csrftoken")
    return ('<!DOCTYPE html>\n<html><head><title>%s</title><script src="js/webui.js.php"></script></head>\n'
            '<body><h1>%s</h1>\n%s\n<dl>%s</dl>%s</body></html>\n' % (title, title, fields, shown, extra))


LOGIN_FORM = ('<form id="login"><input name="username"><input name="password" type="password"></form>')
UPLOAD_FORM = ('<form id="updateuploadform" action="uploadupdate.php" method="post" enctype="multipart/form-data">'
               '<input type="hidden" name="PHP_SESSION_UPLOAD_PROGRESS" value="updateuploadform">'
               '<input type="file" name="uploadfile"><button>Upload</button></form>')


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    ui = None  # set in main

    def session_id(self):
        pairs = [p.strip().partition("=") for p in (self.headers.get("Cookie") or "").split(";")]
        named = [v for k, eq, v in pairs if eq and k == COOKIE]
        bare = [k for k, eq, v in pairs if not eq and k]  # a bare id is taken as the session id too
        return (named or bare or [None])[0]

    def send(self, code, body, ctype, sid=None, location=None):
        body = body if isinstance(body, bytes) else body.encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if sid:
            self.send_header("Set-Cookie", "%s=%s; path=/" % (COOKIE, sid))
        if location:
            self.send_header("Location", location)
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, code, obj, sid):
        self.send(code, json.dumps(obj), "application/json", sid)

    def do_GET(self):
        path = urlsplit(self.path).path
        m = FIRMWARE_NAME.match(path)
        if m:
            version = "%s.%s.%s" % (int(m[1]), int(m[2]), int(m[3] or 0))
            return self.send(200, firmware_bytes(version), "application/octet-stream")
        ui = self.ui
        with ui.lock:
            sid = ui.session(self.session_id())
            login, values = ui.sessions[sid]["login"], ui.values(sid)
        if path in ("/", "/index.php"):
            if login:
                return self.send(302, "", "text/html", sid, "user.php")
            return self.send(200, page("Login", {"csrftoken": values["csrftoken"]}, LOGIN_FORM), "text/html", sid)
        if path == "/js/webui.js.php":
            return self.send(200, 'var csrftoken = "%s";\n' % values["csrftoken"], "application/javascript", sid)
        if path in ("/user.php", "/control.php"):
            if not login:
                return self.send(302, "", "text/html", sid, "index.php")
            extra = UPLOAD_FORM if path == "/control.php" else ""
            return self.send(200, page(path[1:-4].capitalize(), values, extra), "text/html", sid)
        self.send(404, "not found\n", "text/plain")

    def do_POST(self):
        path = urlsplit(self.path).path
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ui = self.ui
        if path == "/ajax.php":
            try:
                body = json.loads(data or b"null")
            except ValueError:
                body = None
            with ui.lock:
                code, obj, sid = ui.ajax(ui.session(self.session_id()), body)
            return self.send_json(code, obj, sid)
        if path == "/uploadupdate.php":
            parts = {}
            ctype = self.headers.get("Content-Type", "")
            if ctype.startswith("multipart/form-data"):
                msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                    b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + data)
                for part in msg.iter_parts():
                    name = part.get_param("name", header="content-disposition")
                    parts[name] = (part.get_filename(), part.get_payload(decode=True) or b"")
            with ui.lock:
                sid = ui.session(self.session_id())
                code, obj = ui.upload(sid, parts)
            return self.send_json(code, obj, sid)
        self.send(404, "not found\n", "text/plain")


def main():
    p = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    p.add_argument("--port", type=int, default=0, help="0 = a free port")
    p.add_argument("--user", default="admin")
    p.add_argument("--password", default="admin")
    p.add_argument("--version", default="1.9.0", help="firmware version x.y.z")
    p.add_argument("--install-seconds", type=float, default=10.0)
    a = p.parse_args()
    if not parse_version(a.version):
        p.error("--version must be x.y.z")
    Handler.ui = WebUi(a.user, a.password, a.version, a.install_seconds)
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
