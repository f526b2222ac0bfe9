#!/usr/bin/env python3
# Stand-in for the shop's web service, which can't be had here. It answers webservice2.jsp,
# webserviceDetail.jsp, webservice4.jsp and the product images from catalogue.txt and img/ beside
# it, on port 80 of this machine; stubs/hosts points the app's host names here.
# "python3 stubs/shop.py" serves until stopped; "python3 stubs/shop.py CMD ARGS" serves while CMD runs.
import os, subprocess, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
FIELDS = ("ean", "oid", "name", "price", "date", "platform", "image")


def catalogue():
	with open(os.path.join(HERE, "catalogue.txt"), encoding="utf-8") as f:
		return [dict(zip(FIELDS, line.rstrip("\n").split("\t"))) for line in f if line.strip()]


class Shop(BaseHTTPRequestHandler):
	def answer(self, body, kind="text/plain; charset=UTF-8"):
		self.send_response(200)
		self.send_header("Content-Type", kind)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def do_GET(self):
		url = urlparse(self.path)
		ean = parse_qs(url.query).get("ean", [""])[0]
		prod = next((p for p in catalogue() if p["ean"] == ean), None)
		image = "http://www.shop.example/img/%s" % prod["image"] if prod and prod.get("image") else ""
		file = os.path.join(HERE, "img", os.path.basename(url.path))
		if url.path == "/webservice2.jsp":
			self.answer("[sep]".join((prod["name"], image, prod["price"], prod["oid"])).encode() if prod else b"")
		elif url.path == "/webserviceDetail.jsp" and prod:
			tags = (("title", prod["name"]), ("price", prod["price"]), ("date", prod["date"]),
					("platform", prod["platform"]), ("image", image))
			xml = '<?xml version="1.0" encoding="ISO-8859-1"?>\n<product>%s</product>\n' % "".join(
				"<%s>%s</%s>" % (tag, escape(text), tag) for tag, text in tags)
			self.answer(xml.encode("iso-8859-1"), "text/xml; charset=ISO-8859-1")
		elif url.path.startswith("/img/") and os.path.isfile(file):
			with open(file, "rb") as f:
				self.answer(f.read(), "image/png")
		else:
			self.send_error(404)

	def do_POST(self):
		form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("iso-8859-1"))
		email = form.get("email", [""])[0]
		names = {p["oid"]: p["name"] for p in catalogue()}
		lines = [line.split(":") for line in form.get("products", [""])[0].split()]
		if self.path != "/webservice4.jsp" or "@" not in email or not lines \
				or any(len(l) != 2 or l[0] not in names or not l[1].isdigit() for l in lines):
			self.answer(b"FEHLER")
			return
		print("Bestellung an %s:\n%s" % (email, "\n".join("%s x %s" % (n, names[o]) for o, n in lines)), flush=True)
		self.answer(b"OK")


server = ThreadingHTTPServer(("127.0.0.1", 80), Shop)
if len(sys.argv) > 1:
	threading.Thread(target=server.serve_forever, daemon=True).start()
	sys.exit(subprocess.call(sys.argv[1:]))
server.serve_forever()
