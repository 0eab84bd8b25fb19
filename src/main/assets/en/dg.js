// Page scripts called by the app's WebViews.
function invertText() {
    document.body.classList.add('inverted');
}

function revertText() {
    document.body.classList.remove('inverted');
}

function toggleStyle() {
    document.body.classList.toggle('inverted');
}

function hideReferences() {
    var refs = document.getElementsByClassName('references');
    for (var i = 0; i < refs.length; i++) {
        refs[i].style.display = 'none';
    }
}
