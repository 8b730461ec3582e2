#!/usr/bin/env python3
"""A stand-in for the wallbox's UDP text protocol, for the project's tests and tries.

Written from the app's own callers (udp/UdpConnectionHandler.kt, PrivorioClient.kt,
UdpPrivorioClient.kt, PrivorioSystemClient.kt and the UDP report models); every reply is made from
the state below, which the commands change:

  i (also discovery,    -> "Firmware":"<fw>","Serial":"<serial>","Product":"<product>"
     sent to broadcast)
  report 1 | 2 | 3      -> JSON object with "ID": "1" | "2" | "3" (device, currents, meter)
  report 100            -> the running session; "Session ID": 0 when none runs
  report 101 .. 130     -> the n-th latest session (101 = latest); "Session ID": -1 when none
  curr <mA>             -> TCH-OK :done   sets the user current (0 or 6000..Curr HW)
  currtime <mA> <s>     -> TCH-OK :done   sets the timer current: > 0 starts charging, 0 stops
  unlock                -> TCH-OK :done   releases the socket lock, ending a running session
  setdatetime <unix s>  -> TCH-OK :done   sets the clock ("timeQ" becomes 1)
  anything else         -> TCH-ERR :<reason>

Each reply is one datagram (under 512 bytes) sent to the sender's address and port. A car is
always plugged in; it charges while the offered current, min(Max curr, Curr timer), is 6000 mA or
more, where "Max curr" is min(Curr HW, Curr user). Python 3 stdlib only. Run (see netns.sh):
python3 wallbox.py --address 0.0.0.0 --port 17090
"""
import argparse
import json
import socket
import sys
import time

MIN_CURRENT = 6000  # mA, the least current a car charges with
VOLTAGE = 230  # V on each connected phase


class Wallbox:
    def __init__(self, args):
        self.serial, self.product, self.firmware = args.serial, args.product, args.firmware
        self.com_module, self.rfid, self.phases = int(args.com_module), args.rfid, args.phases
        self.curr_hw = args.max_current
        self.curr_user = args.max_current
        self.curr_timer, self.tmo_ct = 0, 0
        self.locked = False
        self.boot = time.monotonic()
        self.clock_offset = 0.0  # the clock runs from the host's time until setdatetime
        self.time_q = 0
        self.e_total = 0.0  # 0.1 Wh units, like "E pres" and "E start"
        self.sessions = []  # oldest first
        self.last = time.monotonic()

    # --- state -----------------------------------------------------------------------------
    def now(self):
        return int(time.time() + self.clock_offset)

    def sec(self):
        return int(time.monotonic() - self.boot)

    def max_curr(self):
        return min(self.curr_hw, self.curr_user)

    def offered(self):
        current = min(self.max_curr(), self.curr_timer)
        return current if current >= MIN_CURRENT else 0

    def running(self):
        return self.sessions[-1] if self.sessions and self.sessions[-1]["ended[s]"] == 0 else None

    def power_mw(self):
        return VOLTAGE * self.offered() * self.phases  # V * mA = mW

    def advance(self):
        """Counts the energy charged since the last command into the meter and the session."""
        t = time.monotonic()
        energy = self.power_mw() * (t - self.last) / 360000.0  # mW * s -> 0.1 Wh
        self.last = t
        self.e_total += energy
        if self.running():
            self.running()["energy"] += energy

    def settle(self, reason):
        """Starts a session when current is offered and none runs; ends it when none is."""
        session = self.running()
        if self.offered() and not session:
            self.locked = True
            tag = self.rfid[len(self.sessions) % len(self.rfid)] if self.rfid else "0" * 16
            self.sessions.append({"Session ID": len(self.sessions) + 1, "started[s]": self.now(),
                                  "ended[s]": 0, "E start": int(self.e_total), "energy": 0.0,
                                  "reason": 0, "RFID tag": tag})
        elif session and not self.offered():
            session["ended[s]"], session["reason"] = self.now(), reason

    def state_code(self):
        return 3 if self.offered() else 2  # charging, else ready for charging

    # --- replies ---------------------------------------------------------------------------
    def report(self, n):
        head = {"ID": str(n), "Serial": self.serial, "Sec": self.sec()}
        if n == 1:
            return dict(head, **{
                "Product": self.product, "Firmware": self.firmware, "COM-Module": self.com_module,
                "DIP-Sw1": "0x%02x" % (self.curr_hw // 1000), "DIP-Sw2": "0x%02x" % self.phases,
                "timeQ": self.time_q, "Backend": 0})
        if n == 2:
            return dict(head, **{
                "State": self.state_code(), "Error1": 0, "Error2": 0,
                "Plug": 5 | (2 if self.locked else 0), "AuthON": 0, "Authreq": 0,
                "Enable sys": 1, "Enable user": 1, "Max curr": self.max_curr(),
                "Max curr %": self.max_curr() * 100 // self.curr_hw, "Curr HW": self.curr_hw,
                "Curr user": self.curr_user, "Curr FS": 0, "Tmo FS": 0,
                "Curr timer": self.curr_timer, "Tmo CT": self.tmo_ct, "Setenergy": 0,
                "Input": 0, "Output": 0})
        if n == 3:
            volts = [VOLTAGE if p < self.phases else 0 for p in range(3)]
            amps = [self.offered() if v else 0 for v in volts]
            session = self.running()
            return dict(head, **{
                "U1": volts[0], "U2": volts[1], "U3": volts[2],
                "I1": amps[0], "I2": amps[1], "I3": amps[2], "P": self.power_mw(),
                "PF": 1000 if self.offered() else 0,
                "E pres": int(session["energy"]) if session else 0, "E total": int(self.e_total)})
        if n == 100 or 101 <= n <= 130:
            if n == 100:
                session = self.running()
                if session is None:
                    return dict(head, **{"Session ID": 0})
            else:
                index = len(self.sessions) - (n - 100)
                if index < 0:
                    return dict(head, **{"Session ID": -1})
                session = self.sessions[index]
            return dict(head, **self.session_fields(session))
        return None

    def session_fields(self, s):
        stamp = lambda t: time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(t)) if t else ""
        return {"Session ID": s["Session ID"], "started": stamp(s["started[s]"]),
                "ended": stamp(s["ended[s]"]), "E start": s["E start"],
                "E pres": int(s["energy"]), "started[s]": s["started[s]"],
                "ended[s]": s["ended[s]"], "reason": s["reason"], "RFID tag": s["RFID tag"],
                "RFID class": "%020d" % (s["RFID tag"].strip("0") != ""),
                "timeQ": self.time_q, "Cur HW": self.curr_hw}

    def handle(self, text):
        """Returns the reply to one command."""
        self.advance()
        words = text.split()
        name, args = (words[0], words[1:]) if words else ("", [])
        try:
            values = [int(a) for a in args]
        except ValueError:
            return "TCH-ERR :not a number"
        if name == "i" and not args:
            return '"Firmware":%s,"Serial":%s,"Product":%s' % (
                json.dumps(self.firmware), json.dumps(self.serial), json.dumps(self.product))
        if name == "report" and len(values) == 1:
            body = self.report(values[0])
            return json.dumps(body) if body else "TCH-ERR :no such report"
        if name == "curr" and len(values) == 1:
            if values[0] != 0 and not MIN_CURRENT <= values[0] <= self.curr_hw:
                return "TCH-ERR :current out of range"
            self.curr_user = values[0]
            self.settle(reason=1)
            return "TCH-OK :done"
        if name == "currtime" and len(values) == 2:
            if values[0] != 0 and not MIN_CURRENT <= values[0] <= self.curr_hw or values[1] < 0:
                return "TCH-ERR :current out of range"
            self.curr_timer, self.tmo_ct = values
            self.settle(reason=1)
            return "TCH-OK :done"
        if name == "unlock" and not args:
            session = self.running()
            if session:
                session["ended[s]"], session["reason"] = self.now(), 2
            self.curr_timer, self.locked = 0, False
            return "TCH-OK :done"
        if name == "setdatetime" and len(values) == 1:
            self.clock_offset = values[0] - time.time()
            self.time_q = 1
            return "TCH-OK :done"
        return "TCH-ERR :unknown command"


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--address", default="0.0.0.0",
                        help="address to bind (0.0.0.0 also gets broadcast discovery)")
    parser.add_argument("--port", type=int, default=17090)
    parser.add_argument("--serial", default="90000001")
    parser.add_argument("--product", default="WB-STANDIN-3P22")
    parser.add_argument("--firmware", default="1.4.2")
    parser.add_argument("--max-current", type=int, default=32000, help="Curr HW in mA")
    parser.add_argument("--phases", type=int, default=3, choices=(1, 2, 3))
    parser.add_argument("--com-module", action="store_true", help='report "COM-Module": 1')
    parser.add_argument("--rfid", action="append", default=[],
                        help="an RFID tag, repeatable: each session records the next one in turn")
    args = parser.parse_args()

    wallbox = Wallbox(args)
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    sock.bind((args.address, args.port))
    print("listening on %s:%d" % sock.getsockname(), flush=True)
    while True:
        data, sender = sock.recvfrom(512)
        text = data.decode("utf-8", "replace").strip()
        reply = wallbox.handle(text)
        print("%s:%d %r -> %s" % (sender[0], sender[1], text, reply), file=sys.stderr, flush=True)
        sock.sendto(reply.encode("utf-8"), sender)


if __name__ == "__main__":
    try:
        main()
    except KeyboardInterrupt:
        pass
