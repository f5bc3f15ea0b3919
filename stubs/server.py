#!/usr/bin/env python3
"""Stand-in for the app's outside servers, which can't be had here: the SOAP web services
(requestAccessCode, VerifyAccessCode, createAccount, iKnowPing, AddNewFeedback) and the drug
database download (EndoAppDB.sqlite.zip, built from stubs/EndoAppDB.sql).

The app's URLs stay as written; the JVM's proxy setting (https.proxyHost/https.proxyPort) sends
them here: each connection asks for a tunnel (CONNECT), and TLS ends here with the certificate and
key given as the second and third arguments, which the JVM is set to trust. It listens on
127.0.0.1 at the port given as its first argument and logs each call it gets to standard output.
"""
import io
import os
import secrets
import sqlite3
import ssl
import sys
import tempfile
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit
from xml.etree import ElementTree
from xml.sax.saxutils import escape

SOAP = "http://schemas.xmlsoap.org/soap/envelope/"
passwords = {}  # password -> email it was issued for
accounts = {}   # email -> account fields


def database_zip():
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "EndoAppDB.sqlite")
        db = sqlite3.connect(path)
        with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "EndoAppDB.sql")) as sql:
            db.executescript(sql.read())
        db.commit()
        db.close()
        out = io.BytesIO()
        with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(path, "EndoAppDB.sqlite")
        return out.getvalue()


DATABASE_ZIP = database_zip()


def request_access_code(p):
    password = secrets.token_hex(4).upper()
    passwords[password] = p.get("email", "")
    return ["AAA", password]


def verify_access_code(p):
    return ["OK" if p.get("code") in passwords else "INVALID"]


def create_account(p):
    email = p.get("email", "")
    if email in accounts:
        return ["EMAIL_ALREADY_EXIST"]
    if p.get("code") in passwords:
        accounts[email] = p
        return ["OK"]
    return ["PENDING"]


METHODS = {
    "requestAccessCode": request_access_code,
    "VerifyAccessCode": verify_access_code,
    "createAccount": create_account,
    "iKnowPing": lambda p: ["OK"],
    "AddNewFeedback": lambda p: ["OK"],
}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def reply(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False

    def do_GET(self):
        path = urlsplit(self.path).path
        print("GET", self.headers.get("Host"), self.path, flush=True)
        if path.endswith("/EndoAppDB.sqlite.zip"):
            self.reply(200, DATABASE_ZIP, "application/zip")
        else:
            self.reply(404, b"not found", "text/plain")

    def do_POST(self):
        data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            body = ElementTree.fromstring(data).find("{%s}Body" % SOAP)
            call = body[0]
            method = call.tag.split("}")[-1]
            namespace = call.tag[1:].split("}")[0] if call.tag.startswith("{") else ""
            params = {child.tag.split("}")[-1]: child.text or "" for child in call}
            values = METHODS[method](params)
        except (ElementTree.ParseError, TypeError, IndexError, KeyError) as e:
            print("POST", self.headers.get("Host"), self.path, "refused:", repr(e), flush=True)
            fault = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>%s</faultstring></soap:Fault>" % escape(repr(e))
            self.reply(500, self.envelope(fault), "text/xml; charset=utf-8")
            return
        print("POST", self.headers.get("Host"), self.path, method, params, "->", values, flush=True)
        result = "".join("<string>%s</string>" % escape(v) for v in values)
        content = '<{0}Response xmlns="{1}"><{0}Result>{2}</{0}Result></{0}Response>'.format(method, escape(namespace), result)
        self.reply(200, self.envelope(content), "text/xml; charset=utf-8")

    def envelope(self, content):
        return ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="%s"><soap:Body>%s</soap:Body></soap:Envelope>'
                % (SOAP, content)).encode("utf-8")


if __name__ == "__main__":
    port = int(sys.argv[1])
    TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    TLS.load_cert_chain(sys.argv[2], sys.argv[3])
    print("stand-in listening on 127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
