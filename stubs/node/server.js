// Stand-in for the app's in-app server script (asset server.js): GET /captions?from=<SubRip URL>&offset=<ms>
// on 127.0.0.1:11470 gives WebVTT shifted by offset; messages are echoed; "listening" is sent with the port.
// Line format, both ways (stdin: dispatched messages, stdout: messages to StremioServer.onMessage),
// one message per line, UTF-8: <event> TAB <message> LF, where each field writes a backslash as
// \\, a tab as \t, a line feed as \n and a carriage return as \r. Lines without a tab are ignored.
const http = require('http');
const readline = require('readline');

const PORT = 11470;
const HOST = '127.0.0.1';

const escape = (text) => String(text).replace(/[\\\t\n\r]/g, (c) => ({ '\t': '\\t', '\n': '\\n', '\r': '\\r' })[c] || '\\\\');
const unescape = (text) => text.replace(/\\(.)/g, (_, c) => ({ t: '\t', n: '\n', r: '\r' })[c] || c);
const send = (event, message) => process.stdout.write(escape(event) + '\t' + escape(message) + '\n');

const input = readline.createInterface({ input: process.stdin });
input.on('line', (line) => {
    const tab = line.indexOf('\t');
    if (tab >= 0) {
        send(unescape(line.slice(0, tab)), unescape(line.slice(tab + 1)));
    }
});
// The app's process has ended when its end of the pipe closes.
input.on('close', () => process.exit(0));

const TIME = /(\d+):(\d{2}):(\d{2})[,.](\d{3})/g;
const shiftTime = (h, m, s, ms, offset) => {
    const total = Math.max(0, ((Number(h) * 60 + Number(m)) * 60 + Number(s)) * 1000 + Number(ms) + offset);
    // Hours as many digits as needed, then ":mm:ss.mmm"
    return String(Math.floor(total / 3600000)).padStart(2, '0') + new Date(total).toISOString().slice(13, 23);
};

// Drops cue numbers and blocks without a timing line.
const toWebVtt = (subRip, offset) => {
    const blocks = subRip.replace(/^\uFEFF/, '').replace(/\r\n?/g, '\n').split(/\n{2,}/);
    const cues = [];
    for (const block of blocks) {
        const lines = block.split('\n');
        const timing = lines.findIndex((line) => line.includes('-->'));
        if (timing >= 0) {
            const times = lines[timing].replace(TIME, (_, h, m, s, ms) => shiftTime(h, m, s, ms, offset));
            cues.push([times].concat(lines.slice(timing + 1)).join('\n').trim());
        }
    }
    return 'WEBVTT\n\n' + cues.map((cue) => cue + '\n\n').join('');
};

const server = http.createServer(async (request, response) => {
    const url = new URL(request.url, 'http://' + HOST);
    const from = url.searchParams.get('from');
    if (url.pathname !== '/captions' || !from) {
        response.writeHead(404).end();
        return;
    }
    try {
        const source = await fetch(from);
        if (!source.ok) {
            throw new Error('HTTP ' + source.status + ' from ' + from);
        }
        const body = toWebVtt(await source.text(), Number(url.searchParams.get('offset')) || 0);
        response.writeHead(200, { 'Content-Type': 'text/vtt; charset=utf-8' }).end(body);
    } catch (error) {
        response.writeHead(502, { 'Content-Type': 'text/plain' }).end(error.message);
    }
});
server.listen(PORT, HOST, () => send('listening', server.address().port));
